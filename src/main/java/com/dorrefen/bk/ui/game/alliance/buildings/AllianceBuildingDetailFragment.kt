/*
 * Shows one alliance building's details as a scrolling list of sections and lets the player move
 * from it to related screens. onLoadData passes the connected session, game state and default
 * values to the presenter, which answers through the show* callbacks; each callback appends a
 * section to a shared list, and showInfoPills hands that list to contentHelper. Every navigation
 * method clears soundOnStop before pushing a screen, so the next onStop skips resetting sound
 * effects once. EventBus is registered in onResume and unregistered in onStop, and each
 * DataUpdatedEvent in between reloads the screen. Donation goals open through an activity-result
 * launcher that lives from onCreateView to onDestroyView.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import events.DataUpdatedEvent
import app.model.collections.GameResourceList
import app.log.Logger
import app.section.BuildingHeaderSection
import app.section.BuildingUpgradeRequirementSection
import app.section.DescriptionSection
import app.section.Section
import app.sections3.DonationGoalsSection
import app.sections3.TreasuryDepositSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentRequest
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import app.callback2.Action
import alliance.report.AllianceNewsSection
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.alliance.AllianceReport
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.alliance.buildings.donation.DonationGoalsFragment
import com.dorrefen.bk.ui.game.alliance.sections.RunningAllianceBuildingUpgradesSection
import com.dorrefen.bk.ui.main.FabStateHolder
import com.dorrefen.common.model.BkDeviceDate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Controller handling the interaction between model and view,
 * fragment containing one specific alliance building with upgrade button
 */
class AllianceBuildingDetailFragment :
    BaseMvpFragment<AllianceBuildingUpgradeView, CastleRequestService>(), CastleRequestService {

    /**
     * Sections collect here in the order the presenter's callbacks run; the list only grows until
     * clearSections empties it, which onDestroyView also calls.
     */
    private val sections = ArrayList<Section>()
    /**
     * It is lateinit and assigned in onCreateView, so it is usable only between onCreateView and
     * onDestroyView.
     */
    private lateinit var donationGoalsContract: ActivityResultLauncher<Intent>

    companion object {
    }

    /**
     * One-shot flag: a navigation call sets it false, the next onStop keeps sound effects and sets
     * it back to true, and any later stop resets them again.
     */
    private var soundOnStop = true

    override fun createMenuAction(): MenuConfig? {
            val defaultValues = GameSession2.getInstance().defaultValues
            val isLeader = session?.session?.player?.isAllianceLeader == true
            // The menu exists only when the donation-goals feature is on and the player leads the
            // alliance; a missing session or player counts as not a leader because of the == true
            // check.
            return if (defaultValues.featureDonationGoals && isLeader) MenuConfig(MenuResources.allianceBuildingDetail) { item ->
                onDonationMenuItem(item)
            } else null
        }

    override fun createPresenter(): AllianceBuildingUpgradeView = AllianceBuildingDetailPresenter(schedulerProvider)

    override fun createView(): CastleRequestService =
        this

    override fun getTabType(): Int = 3

    override fun getTitleResId(): Int = StringIds.allianceTitle

    override fun getContentType(): Int =
        2

    override fun getLogTag(): String =
        "AllianceBuildingDetailFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The launcher is registered here, before the fragment reaches STARTED, as the Activity
        // Result API requires.
        donationGoalsContract = registerDonationContract()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearSections()
        // Unregistering pairs with the registration in onCreateView, so a recreated view gets a
        // fresh launcher.
        donationGoalsContract.unregister()
    }

    /**
     * This method will be called when an DataUpdatedEvent is delivered
     * executed in the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun onResume() {
        super.onResume()
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // repeated resumes from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter?.playUpgradeSound()
        // The tab published this screen's menu when it pushed the screen, before the screen had its
        // session (the leader's menu was left out then); the shown screen publishes it again.
        val game = activity as? com.dorrefen.bk.ui.main.GameActivity
        // The identity check means only the page the pager currently shows publishes its menu and
        // title.
        if (game != null && game.fragmentPager?.currentFragment === this) {
            game.onStackChanged(collectActions(), titleText, optionsMenuId)
        }
    }

    override fun onLoadData() {
        // While the session is disconnected nothing is requested, so the list keeps whatever
        // sections it last showed.
        if (FragmentUtils.isSessionConnected(session)) {
            session?.let {
                val gameSession = GameSession2.getInstance()
                // The presenter replies through the show* callbacks below, and showInfoPills then
                // displays what they added.
                presenter?.showBuildingDialog(
                    it.session,
                    gameSession.gameState,
                    gameSession.defaultValues,
                    it.session.player.alliance2.allianceBuildingNames[0].toInt()
                )
            }
        }
    }

    override fun getTitleString(): String {
            // The alliance name is used only for a connected player in an alliance; otherwise the
            // title falls back to the string resource.
            if (FragmentUtils.isSessionConnected(session)) {
                session?.session?.player?.let {
                    if (it.isInAlliance) {
                        return it.alliance.name
                    }
                }
            }
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.allianceFallbackTitle)
        }

    fun onRowClicked(row: Int) {
        contentHelper.scrollToPosition(row)
    }

    override fun showNameAndStatus(building: AllianceBuilding, buildingUpgrade: HabitatBuilding?) {
        val headerSection = BuildingHeaderSection.create(building, buildingUpgrade)
        // create may return null, in which case no header is added.
        headerSection?.let { sections.add(it) }
    }

    override fun showImageAndLevel(building: AllianceBuilding) {
        val nameHeader: Section = DescriptionSection.create(building.getName(requireContext()))
        sections.add(nameHeader)
    }

    override fun showActions(
        building: AllianceBuilding,
        buildingUpgrade: HabitatBuilding?,
        hasMaxLevel: Boolean
    ) {
        // The requirement section may be null; its hint action opens the upgrade list for this
        // building through showBuilding.
        BuildingUpgradeRequirementSection.createSectionWithHint(
                buildingUpgrade,
                hasMaxLevel
            ) { showBuilding(building.primaryKey) }?.let { sections.add(it) }
    }

    private fun registerDonationContract(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onDonationResult(result)
        }
    }

    private fun onDonationResult(result: ActivityResult) {
        // Only RESULT_OK reloads the screen and shows the snackbar; any other result leaves the
        // screen as it is.
        if (result.resultCode == Activity.RESULT_OK) {
            onLoadData()
            showSnackbarText(getString(StringIds.donationGoalsUpdated))
        }
    }

    private fun onDonationMenuItem(item: MenuItem): Boolean {
        // Returning false for other items lets them be handled elsewhere.
        if (item.itemId == MenuIds.donationGoals) {
            launchDonationGoals()
            return true
        }
        return false
    }

    private fun launchDonationGoals() {
        soundOnStop = false
        session?.let { session ->
            donationGoalsContract.launch(
                ModalActivity.IntentBuilder.from(this).build(DonationGoalsFragment::class.java)
            )
        }
    }

    override fun showDonationGoals(
        gameResourceList: GameResourceList,
        donationGoals: IntArray
    ) {
        sections.add(DonationGoalsSection(gameResourceList, donationGoals))
    }

    override fun showDescription(
        player: Player2,
        nextCycleCalculationWindowEndTime: BkDeviceDate,
        date: BkDeviceDate?
    ) {
        // The reminder callback is built with true, so tapping it opens the deposits screen.
        val section = TreasuryDepositSection(player, nextCycleCalculationWindowEndTime, date, createReminderCallback(true))
        sections.add(section)
    }

    override fun showDonations(reports: List<AllianceReport>) {
        // The section is titled with StringIds.allianceReports and given reports.size as its
        // count; selecting a report goes to onReportSelected.
        sections.add(
            AllianceNewsSection(
                reports,
                StringIds.allianceReports,
                reports.size,
                false,
                { onReportSelected(it) },
                { noopAction() },
                { noopAction2() }
            )
        )
    }

    private fun noopAction() {
    }

    private fun noopAction2() {
    }

    private fun onReportSelected(report: AllianceReport) {
        presenter?.showUpgradeInfo(report)
    }

    fun onAllianceReportUpdated(allianceReport: AllianceReport) {
    }

    override fun showCosts(
        allianceBuildingUpgrades: AllianceBuildingUpgradeList,
        isLeader: Boolean
    ) {
        val sectionRunningBuildings = RunningAllianceBuildingUpgradesSection.create(
            allianceBuildingUpgrades,
            isLeader
        ) {
            onUpgradeSelected(it)
        }
        // A null section, as create may return, adds nothing.
        sectionRunningBuildings?.let { sections.add(it) }
    }

    private fun onUpgradeSelected(upgrade: AllianceBuildingUpgrade) {
        presenter?.showUpgrade(upgrade)
    }

    fun onSelectionChanged(selectedId: Int) {
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // The FAB in slot 2 starts with no action and icon 0; setFabState fills it in later. An
        // exception is logged rather than rethrown, so the rest of the view still sets up.
        try {
            contentHelper.addFab(
                FabContent(
                    2,
                    null,
                    0,
                    inflater,
                    fabContainer
                )
            )
        } catch (ex: Exception) {
            Logger.tag("AllianceBuildingDetailFragment").e(ex)
        }
    }

    override fun setFabState(fabState: FabStateHolder.FabState) {
        val enabled = fabState.isValid
        val action = fabState.action
        // Only show FAB for alliance leaders
        if (session != null && session?.session?.player?.isAllianceLeader == true) {
            // Visibility follows fabState.isValid, but icon, label and action are replaced only
            // when the state is valid and carries an action.
            contentHelper.setVisibleAt(2, enabled)
            if (enabled && action != null) {
                contentHelper.setFab(
                    2,
                    fabState.iconResId,
                    getString(fabState.labelResId),
                    action
                )
            }
        } else {
            // Hide FAB
            contentHelper.setVisibleAt(2, false)
        }
    }

    override fun showInfoPills() {
        // The accumulated list is spread into contentHelper, and refreshSections then redraws it.
        contentHelper.setSections(*sections.toTypedArray())
        refreshSections()
    }

    override fun clearSections() {
        sections.clear()
    }

    override fun createReminderCallback(isAbleToDepositResources: Boolean): Action {
        // The flag is captured now and checked only when the action runs.
        return Action {
            openDepositsScreen(
                isAbleToDepositResources
            )
        }
    }

    private fun openDepositsScreen(isAbleToDepositResources: Boolean) {
        // With false, the tap does nothing and the sound flag stays set.
        if (isAbleToDepositResources) {
            soundOnStop = false
            pushFragment(AllianceDepositsFragment())
        }
    }

    fun onPageChanged(pageType: Int) {
    }

    private fun showBuilding(buildingId: Int) {
        soundOnStop = false
        // The pushed screen lists all upgrades for the given primary key.
        pushFragment(AllAllianceBuildingUpgradesFragment.newInstance(buildingId))
    }

    fun openFragment(fragmentToBeOpened: FragmentRequest<*, *>) {
        pushFragment(fragmentToBeOpened)
    }

    /** A tapped treasury report opens what the report names (AllianceReportHelper.handleReport). */
    override fun showEvent(report: AllianceReport) {
        presenter?.showUpgradeInfo(report)
    }

    override fun showPlayer(playerId: Int) {
        soundOnStop = false
        pushFragment(alliance.report.NewBuildingDetailFragment.newInstance(playerId))
    }

    override fun addSection(request: FragmentRequest<*, *>) {
        soundOnStop = false
        pushFragment(request)
    }

    /** Region details need the player's alliance id, so nothing opens without a session. */
    override fun showRegion(regionId: Int) {
        val allianceId = session?.session?.player?.alliance?.id ?: return
        soundOnStop = false
        // The flag is cleared only after an alliance id is found, so an early return leaves sound
        // handling unchanged.
        pushFragment(com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment.newInstance(regionId, allianceId))
    }

    override fun onStop() {
        // For example, after showPlayer the flag is false, so this stop keeps the sound effects
        // and re-arms the flag; leaving normally later resets them.
        if (soundOnStop) {
            SoundManager.resetSoundFx()
        } else {
            soundOnStop = true
        }
        // Unregistering here mirrors onResume, so no DataUpdatedEvent reloads a stopped screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }
}
