/*
 * Shows a detail screen for one hero as a stack of sections that the presenter builds by calling
 * this view. onLoadData reads the hero and player ids from the arguments and passes them, with the
 * session and game state, to the presenter. The presenter then calls the set and add methods, and
 * each one appends a section to a shared list. showProgress hands that list to the content helper,
 * and clearSections empties it before a rebuild. Results from the selection and settings screens,
 * and DataUpdatedEvent posts, trigger presenter updates or a full reload.
 */
package com.dorrefen.bk.ui.main.heroes.details

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.callback2.Action
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.alliance.sections.RunningHeroUpgradesSection
import com.dorrefen.bk.ui.main.FabStateHolder
import com.dorrefen.bk.ui.main.heroes.overview.AscendingSort
import com.dorrefen.bk.ui.main.heroes.overview.HabitatStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatus
import com.dorrefen.bk.ui.main.heroes.overview.Pieces
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordTransitStatus
import com.dorrefen.bk.ui.main.heroes.overview.ReturningStatus
import com.dorrefen.bk.ui.main.heroes.sections.LordsStatusSection
import com.dorrefen.bk.ui.main.heroes.sections.UnlockedSkillsListSection
import com.dorrefen.bk.ui.main.heroes.sections.UnlockedSkillsSection
import com.dorrefen.bk.ui.main.heroes.selection.HeroSelectionFragment
import events.DataUpdatedEvent
import app.model.collections.GameModel
import heroes.sections.HeroHeaderSection
import heroes.HeroPieceSection
import heroes.sections.LordDescriptionSection
import heroes.sections.TalentsSection
import game.modifiers.HeroSelections
import app.log.Logger
import app.priterix.PriteRixFragment
import app.ui.callback.AllLordUpgradesFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.goldpopup.GoldPopUp
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.section.BuildingUpgradeRequirementSection2
import app.section.Section
import dialog.DialogArgs

/**
 * Acts as its own list view, so createView returns this fragment and the presenter's view
 * callbacks land here.
 */
class LordDetailFragment : BaseFragment<HeroDetailsView, HeroDetailsListView>(), HeroDetailsListView {
    /**
     * Sections appear on screen in the order the presenter adds them. Null entries are dropped
     * when they are displayed.
     */
    private val sections = ArrayList<Section?>()

    /**
     * Set by setButtonsEnabled. It gates the PriteRix menu item and the value of getSkillTabCount.
     */
    private var skillsEnabled: Boolean = false
    /**
     * Ring index from showHeroStatus. -1 means none, and then the PriteRix menu item is not
     * offered.
     */
    private var selectedIndex: Int = -1
    private var heroName: String = ""

    /**
     * Both launchers are created in onCreateView and unregistered in onDestroyView, so each view
     * lifetime has its own pair.
     */
    private lateinit var heroSelectionContract: ActivityResultLauncher<Intent>
    private lateinit var priteRixContract: ActivityResultLauncher<Intent>

    override fun getTitleResId(): Int =
        StringIds.lordDetailTitle
    override fun getLogTag(): String =
        "LordDetailFragment"
    override fun createView(): HeroDetailsListView =
        this

    companion object {
        /**
         * The keys written here must match the ones onLoadData reads. A playerId of -1 is the same
         * value onLoadData falls back to when the key is missing.
         */
        @JvmStatic
        @JvmOverloads
        fun createBundle(heroId: Int, playerId: Int = -1): Bundle {
            return Bundle(2).apply {
                putInt("HeroId", heroId)
                putInt("PlayerId", playerId)
            }
        }

        /**
         * Uses the hero's primaryKeyGroup as the hero id.
         */
        @JvmStatic
        @JvmOverloads
        fun createBundleForHero(hero: Hero, playerId: Int = -1): Bundle {
            return createBundle(hero.primaryKeyGroup, playerId)
        }
    }

    /**
     * Registration happens here, before the fragment reaches STARTED, because
     * registerForActivityResult throws once the lifecycle is at STARTED or later.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        heroSelectionContract = registerHeroSelection()
        priteRixContract = registerPriteRix()
        // The base class must return a view here, since !! throws on null.
        return super.onCreateView(inflater, container, savedInstanceState)!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearSections()
        // Unregistering after onDestroyView means a launcher from an old view never delivers into
        // a new one.
        heroSelectionContract.unregister()
        priteRixContract.unregister()
    }

    private fun registerHeroSelection(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onDestinationResult(it)
        }
    }

    private fun registerPriteRix(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingsResult(it)
        }
    }

    /**
     * Handles the result from the hero selection screen. If the result is not OK, such as a back
     * press, the screen is reloaded from the presenter instead.
     */
    private fun onDestinationResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing extra gives Integer.MIN_VALUE. That is not -2, so it goes to setProgress
            // with that id.
            val id = result.data?.getIntExtra("HabitatId", Integer.MIN_VALUE) ?: Integer.MIN_VALUE
            val playerHeroId = result.data?.getIntExtra("PlayerHeroId", -1) ?: -1
            // A habitat id of -2 is handled separately from a real destination
            if (id == -2) {
                presenter?.setLevel(playerHeroId)
            } else {
                presenter?.setProgress(id, playerHeroId)
            }
        } else {
            onLoadData()
        }
    }

    private fun onSettingsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            showSnackbarText(getString(StringIds.priteRixSaved))
        }
    }

    /**
     * Arguments are read before the session check. When the session is not connected, nothing
     * loads and the current sections stay as they are.
     */
    override fun onLoadData() {
        val playerId = arguments?.getInt("PlayerId", -1) ?: -1
        val heroId = arguments?.getInt("HeroId", -1) ?: -1
        if (!FragmentUtils.isSessionConnected(session)) return
        presenter?.showUpgradeInfo(
            session?.session,
            GameSession2.getInstance().gameState,
            GameSession2.getInstance().defaultValues,
            heroId,
            playerId,
        )
    }

    override fun createPresenter(): HeroDetailsView {
        return HeroDetailsPresenter()
    }

    /**
     * Called before the presenter adds a fresh set of sections. Without it, every reload would
     * stack duplicate sections.
     */
    override fun clearSections() {
        sections.clear()
    }

    /**
     * The format arguments are cost, energy name, current energy and energy name again; the string
     * resource must expect that order. If castleListener is null, no dialog appears and the
     * callback never runs.
     */
    override fun confirmUpgrade(
        currentEnergy: Int,
        upgradeEnergy: Int,
        upgradeCallback: Action,
    ) {
        val energyName = getString(StringIds.energyName)
        val message = getString(StringIds.upgradeConfirmMessage, upgradeEnergy, energyName, currentEnergy, energyName)
        castleListener?.showDialog(
            getString(StringIds.upgradeConfirmTitle),
            message,
            upgradeEnergy,
            upgradeCallback,
        )
    }

    override fun confirmHeroUpgrade(
        upgrade: HeroUpgrade?,
        currentEnergy: Int,
        upgradeEnergy: Int,
        upgradeCallback: Action,
    ) {
        val energyName = getString(StringIds.energyName)
        val message = getString(StringIds.heroUpgradeConfirmMessage, upgradeEnergy, energyName, currentEnergy, energyName)
        castleListener?.showDialog(
            getString(StringIds.heroUpgradeConfirmTitle),
            message,
            upgradeEnergy,
            upgradeCallback,
        )
    }

    override fun confirmTraining(
        currentEnergy: Int,
        upgradeEnergy: Int,
        trainingCallback: Action,
    ) {
        val energyName = getString(StringIds.energyName)
        val message = getString(StringIds.trainingConfirmMessage, upgradeEnergy, energyName, currentEnergy, energyName)
        castleListener?.showDialog(
            getString(StringIds.trainingConfirmTitle),
            message,
            upgradeEnergy,
            trainingCallback,
        )
    }

    override fun confirmDismiss(
        currentEnergy: Int,
        energyDismiss: Int,
        dismissCallback: Action,
    ) {
        val energyName = getString(StringIds.energyName)
        val message = getString(StringIds.dismissConfirmMessage, energyDismiss, energyName, currentEnergy, energyName)
        castleListener?.showDialog(
            getString(StringIds.dismissConfirmTitle),
            message,
            energyDismiss,
            dismissCallback,
        )
    }

    /**
     * Unlike the other confirm methods, this one does nothing while the session is disconnected.
     */
    override fun confirmRetreat(
        currentEnergy: Int,
        energyRetreat: Int,
        retreatCallback: Action,
    ) {
        if (!FragmentUtils.isSessionConnected(session)) {
            return
        }

        val title = DialogArgs(StringIds.retreatConfirmTitle)
        val energyName = DialogArgs.DialogArg(StringIds.energyName)
        val message = DialogArgs(StringIds.retreatConfirmMessage, energyRetreat, energyName, currentEnergy, energyName)
        // The retreat button is enabled only when current energy covers the cost. For example, 30
        // energy against a cost of 50 gives a disabled button.
        val button =
            GoldPopUp.ActionButton(
                DrawableIds.retreatIcon,
                StringIds.retreatButton,
                energyRetreat,
                currentEnergy >= energyRetreat,
            )

        // The dialog's result argument is ignored; invokeOkAction only calls the callback.
        castleListener?.showSpeedUpPaymentDialogLocalized(
            title,
            message,
            currentEnergy,
            button,
            null,
        ) { invokeOkAction(retreatCallback, it) }
    }

    /**
     * The description section's toggle feeds onReminderToggled.
     */
    override fun setHeroState(
        hero: Hero,
        hasRoute: Boolean,
        isDeployable: Boolean,
    ) {
        sections.add(
            LordDescriptionSection(
                hero.description(),
                hasRoute,
                isDeployable,
            ) { enabled: Boolean? ->
                onReminderToggled(enabled)
            },
        )
    }

    private fun onReminderToggled(isEnabled: Boolean?) {
        // The toggle must deliver a non-null value, because !! throws on null.
        presenter?.setUpgradeEnabled(isEnabled!!)
    }

    override fun setHeroSelection(
        currentHero: Hero,
        selectionHero: Hero,
        hasChoices: Boolean,
    ) {
        sections.add(
            HeroHeaderSection.create(
                currentHero,
                HabitatBuilding(
                    HeroSelections.getHeroInfoValues(requireContext(), selectionHero),
                ),
                hasChoices,
            ),
        )
    }

    override fun setHeroEquipment(
        hero: Hero,
        pieces: List<*>,
    ) {
        sections.add(
            HeroPieceSection.create(pieces, null) {
                openHeroDetail(hero)
            },
        )
    }

    /**
     * When an upgrade is running, the section shows requirement data built from the upgrade hero,
     * the current hero and the equipment pieces. Otherwise it shows the current hero's skill value
     * rows.
     */
    override fun setHeroUpgrade(
        hero: Hero,
        isUpgrading: Boolean,
        upgradeHero: Hero?,
        currentHero: Hero,
        pieces: List<*>,
        heroUpgrades: HeroUpgradeList,
        gameModel: GameModel?,
    ) {
        val building =
            if (isUpgrading) {
                // Entries in pieces that are not Pieces are dropped by filterIsInstance before the
                // building data is made.
                HeroSelections.createBuildingData(requireContext(), upgradeHero, currentHero, pieces.filterIsInstance<Pieces>(), heroUpgrades, gameModel, true)
            } else {
                HabitatBuilding(HeroSelections.getSkillValueRows(requireContext(), currentHero, gameModel))
            }
        // A click opens the upgrade overview for hero, not currentHero.
        sections.add(
            BuildingUpgradeRequirementSection2.create(building) {
                openHeroOverview(hero)
            },
        )
    }

    override fun addUnlockedHeroSkillsSection(
        activatedSkills: List<LordSkillState>,
        isOpenToTrade: Boolean,
    ) {
        sections.add(
            UnlockedSkillsSection.create(
                activatedSkills,
                isOpenToTrade,
            ) { skill: ActivatedLordSkill ->
                presenter?.showUpgrade(skill)
            },
        )
    }

    override fun setHeroList(
        activatedSkills: List<*>,
        isOpenToTrade: Boolean,
    ) {
        sections.add(
            UnlockedSkillsListSection.create(
                activatedSkills,
                isOpenToTrade,
            ),
        )
    }

    override fun addTalentsSection(
        talents: List<*>,
        isOpenToTrade: Boolean,
    ) {
        sections.add(TalentsSection.create(talents, isOpenToTrade))
    }

    override fun setHeroUpgrades(upgrades: HeroUpgradeList) {
        // The section's click item is cast to HeroUpgrade, so it must only ever pass HeroUpgrade
        // objects; any other type throws ClassCastException.
        sections.add(
            RunningHeroUpgradesSection.create(
                upgrades,
            ) { obj -> forwardHeroUpgrade(obj as HeroUpgrade) },
        )
    }

    /**
     * The travel button goes to onTravelButtonClick. Choosing a habitat closes this screen with OK
     * and returns an intent whose data is the habitat's coordinates URL.
     */
    override fun addLordStatusSection(
        status: LordStatusModel,
        isDeployable: Boolean,
    ) {
        sections.add(
            LordsStatusSection.create(
                status,
                isDeployable,
                ::onTravelButtonClick,
            ) { habitat: PublicHabitat ->
                // Hands the habitat's map link back to the caller
                val intent =
                    Intent().apply {
                        // With no selected world, the URL is built with world id -1.
                        val currentWorld = session?.worlds?.selectedWorld
                        data =
                            Uri.parse(
                                ResourceManager.getInstance().getCoordinatesUrl(
                                    habitat.mapX,
                                    habitat.mapY,
                                    currentWorld?.worldId ?: -1,
                                ),
                            )
                    }
                finishWithResult(Activity.RESULT_OK, intent)
            },
        )
    }

    /**
     * Pushes every non-null section collected so far in one call, so it should run after the
     * presenter has finished adding them.
     */
    override fun showProgress() {
        contentHelper.setSections(*sections.filterNotNull().toTypedArray())
    }

    override fun showTitle(titleRes: Int) {
        setTitleRes(titleRes)
    }

    // The modal title the presenter asked for; 0 until showTitle is called.
    private var modalTitleResId = 0

    override fun getModalTitleResId(): Int = modalTitleResId

    /**
     * Stores the title before refreshModalTitle, because getModalTitleResId is what supplies the
     * title.
     */
    private fun setTitleRes(titleRes: Int) {
        modalTitleResId = titleRes
        refreshModalTitle()
    }

    /**
     * Creates the floating button in slot 2, the same slot setHeroSkillTab later shows and fills.
     */
    override fun onSetupModalRecyclerView(
        buttonContainer: ViewGroup,
        layoutInflater: LayoutInflater,
    ) {
        // If adding the button fails, the error is logged and the screen carries on without it.
        try {
            contentHelper.addFab(
                FabContent(
                    2,
                    null,
                    0,
                    layoutInflater,
                    buttonContainer,
                ),
            )
        } catch (exception: Exception) {
            Logger
                .tag("LordDetailFragment")
                .error(exception)
        }
    }

    /**
     * createActions reads this flag, so it is stored before updateToolbar is called.
     */
    override fun setButtonsEnabled(skillsEnabled: Boolean) {
        this.skillsEnabled = skillsEnabled
        updateToolbar()
    }

    override fun setHeroSkillTab(
        fab: FabStateHolder.FabState,
        isEnabled: Boolean,
    ) {
        val action = fab.action
        // Visibility is always updated. Icon, label and action are set only when the tab is
        // enabled and has an action, so a disabled tab keeps its old content but stays hidden.
        contentHelper.setVisibleAt(2, isEnabled)
        if (isEnabled && action != null) {
            contentHelper.setFab(2, fab.iconResId, getString(fab.labelResId), action)
        }
    }

    /**
     * 3 when skills are enabled, otherwise 0.
     */
    fun getSkillTabCount(): Int = if (skillsEnabled) 3 else 0

    override fun createActions(): Array<MenuConfig?> {
        // The PriteRix item needs all three conditions: the skill reminder feature, enabled skills
        // and a selected ring. If any one fails, the first array entry is null.
        val skillReminderItem =
            if (GameSession2
                    .getInstance()
                    .defaultValues
                    .featureSkillReminder &&
                skillsEnabled &&
                selectedIndex != -1
            ) {
                MenuConfig(MenuResources.priteRixMenu, { menuItem ->
                    if (menuItem.itemId != MenuIds.priteRixAction) return@MenuConfig false

                    // selectedIndex is checked again on click because showHeroStatus can change it
                    // after the menu was built.
                    if (selectedIndex != -1) {
                        openPriteRix(selectedIndex, heroName)
                        return@MenuConfig true
                    }
                    false
                })
            } else {
                null
            }
        // The section menu item is always present and toggles the content helper's sections.
        return arrayOf(
            skillReminderItem,
            MenuConfig(MenuResources.sectionMenu, { menuItem ->
                if (menuItem.itemId != MenuIds.sectionMenuAction) return@MenuConfig false

                contentHelper.toggleSections()
                true
            }),
        )
    }

    /**
     * A null name becomes "" and a null ring becomes -1. Nothing here refreshes the toolbar, so
     * the PriteRix item reflects these values only the next time createActions runs.
     */
    override fun showHeroStatus(
        hero: Hero,
        availableRing: Int?,
    ) {
        heroName = hero.getName(requireContext()) ?: ""
        selectedIndex = availableRing ?: -1
    }

    /**
     * Stationed or sorting states open hero selection, whose result returns through
     * onDestinationResult. Travelling or returning states only ask the presenter to refresh.
     */
    private fun onTravelButtonClick(hero: Hero, status: LordStatus) {
        when (status) {
            is AscendingSort, is HabitatStatus -> {
                launchHeroSelection(hero)
            }

            is LordTransitStatus, is ReturningStatus -> {
                presenter?.refreshView()
            }

            else -> {
                // Any other status is reported and the click has no other effect.
                DumbDeveloperException.report("Not supported LordStatus type: $status")
            }
        }
    }

    /**
     * Same destination as openHeroDetail: both open the upgrade list for the hero's
     * primaryKeyGroup.
     */
    private fun openHeroOverview(hero: Hero) {
        startHeroActivity(hero.primaryKeyGroup)
    }

    /**
     * Opens the hero's upgrade list as a normal activity, not for a result. Nothing happens if the
     * fragment has no activity.
     */
    private fun startHeroActivity(selectedHeroId: Int) {
        activity
            ?.startActivity(
                ModalActivity.IntentBuilder
                    .from(requireContext())
                    .withArguments(
                        AllLordUpgradesFragment.createArguments(selectedHeroId),
                    ).build(AllLordUpgradesFragment::class.java),
            )
    }

    private fun forwardHeroUpgrade(upgrade: HeroUpgrade) {
        presenter?.showUpgradeResult(upgrade)
    }

    private fun launchHeroSelection(hero: Hero) {
        val bundle: Bundle? = HeroSelectionFragment.newInstance(hero.primaryKeyGroup)
        // Uses the selection launcher, so the chosen habitat comes back through
        // onDestinationResult.
        heroSelectionContract.launch(
            ModalActivity.IntentBuilder
                .from(requireContext())
                .withArguments(bundle)
                .build(HeroSelectionFragment::class.java),
        )
    }

    private fun openHeroDetail(hero: Hero) {
        startHeroActivity(hero.primaryKeyGroup)
    }

    /**
     * The result comes back through onSettingsResult, which shows a confirmation only on OK.
     */
    private fun openPriteRix(
        placedRingIndex: Int,
        lordName: String,
    ) {
        priteRixContract.launch(
            ModalActivity.IntentBuilder
                .from(requireContext())
                .withArguments(
                    PriteRixFragment.newInstance(
                        placedRingIndex,
                        lordName,
                    ),
                ).build(PriteRixFragment::class.java),
        )
    }

    /**
     * Because onResume can run several times before onStop, isRegistered is checked first so the
     * EventBus is not registered twice.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering in onStop means DataUpdatedEvent is still received while the fragment is
     * paused but visible.
     */
    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    /**
     * Every data update reloads the whole screen through onLoadData. The event's contents are not
     * read, and delivery is on the main thread.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    /**
     * Runs okAction without passing along the dialog's result.
     */
    private fun invokeOkAction(
        okAction: Action,
        args: Any?,
    ) {
        okAction.call()
    }
}
