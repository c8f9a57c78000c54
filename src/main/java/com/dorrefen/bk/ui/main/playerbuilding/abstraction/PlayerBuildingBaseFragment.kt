/*
 * Drives a screen for one global player building, selected by a resource-type string passed
 * through createArguments and read back in onCreateView. onLoadData asks the presenter to load the
 * building, and the callback overrides append header, description, requirement, running-upgrade
 * and resource sections to one shared list, which showSections hands to the contentHelper in
 * insertion order. Upgrade, build, downgrade and speed-up requests each format a message and an
 * ActionButton, then go through showConfirmDialog to the castleListener. EventBus is subscribed
 * between onResume and onStop, and each DataUpdatedEvent re-requests building info. A habitat
 * picker launched through an activity-result launcher can switch the session habitat, and
 * finishWithHabitatResult reports that change to the hosting activity.
 */
package com.dorrefen.bk.ui.main.playerbuilding.abstraction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.callback2.Action
import app.section.BuildingHeaderSection
import app.section.BuildingUpgradeRequirementSection
import app.section.DescriptionSection
import app.section.Section
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.model.collections.GameModel
import app.support.DrawableIds
import app.support.StringIds
import org.greenrobot.eventbus.EventBus
import ui.goldpopup.GoldPopUp.ActionButton
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.PlayerBuildingUpgrade
import com.dorrefen.bk.model.server.PlayerBuilding
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.main.FabStateHolder
import com.dorrefen.bk.ui.main.habitatselect.SummaryHabitatListFragment
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingHelper
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingResourcesSection
import com.dorrefen.bk.ui.main.playerbuilding.RunningPlayerBuildingUpgradesSection
import com.dorrefen.bk.ui.main.playerbuilding.upgrades.AllPlayerBuildingUpgradesFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import events.DataUpdatedEvent
import app.log.Logger

/**
 * Base screen for one global player building (event building, event shop or a ruby, sapphire or
 * emerald store). Presenter callbacks append sections to a shared list, and showSections pushes
 * that whole list to the contentHelper.
 */
abstract class PlayerBuildingBaseFragment<P : PlayerBuildingView, V : PlayerBuildingPresenter> :
    BaseFragment<P, V>(), PlayerBuildingPresenter {
    /**
     * Filled in onCreateView from the "resource_type" argument that createArguments writes, and
     * null when the fragment was created without it. getTitleResId and onLoadData both read it,
     * and onLoadData loads nothing while it is null.
     */
    private var resourceType: String? = null
    protected val resourceTypeServer: String?
        get() = resourceType

    /**
     * Shared by every section callback; the order of add calls is the order shown. Only onStop2
     * clears it, and onStop2 is called from onDestroyView.
     */
    protected val sections = ArrayList<Section>()
    protected fun getSections(): List<Section> {
        return sections
    }

    /**
     * One-shot flag: openUpgradeModal sets it to false so the next onStop skips
     * SoundManager.resetSoundFx, and that onStop sets it back to true.
     */
    private var resetOnStop = true
    fun setResetOnStop(resetOnStop: Boolean) {
        this.resetOnStop = resetOnStop
    }

    /**
     * Set on every onStop, so the first onResume after creation does not call onLoadData here,
     * while each resume after a stop reloads exactly once.
     */
    private var reloadOnResume = false

    /**
     * Assigned in onCreateView and unregistered in onDestroyView, so each new view gets its own
     * launcher; launching before onCreateView would hit an uninitialized lateinit.
     */
    private lateinit var habitatListContract: ActivityResultLauncher<Intent>
    /**
     * Becomes true only when the picker returns a habitat different from the current one, and it
     * is never reset to false.
     */
    private var habitatChanged = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        resourceType = arguments?.getString("resource_type", null)

        // Registered during view creation because AndroidX requires registerForActivityResult
        // before the fragment reaches STARTED.
        habitatListContract = registerHabitatListContract()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView and empties the section list, so a recreated view starts
        // without the old sections.
        onStop2()
        habitatListContract.unregister()
    }

    /**
     * Delivered only while registered, that is between onResume and onStop, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        // Both the session wrapper and the presenter must exist; otherwise the event is dropped.
        if (this@PlayerBuildingBaseFragment.session != null && presenter != null) {
            presenter?.showBuildingInfo(this@PlayerBuildingBaseFragment.session!!.session)
        }
    }

    override fun onResume() {
        super.onResume()
        
        // The reload happens before re-registering for events and before refreshView, so the
        // refresh sees the reload request already issued.
        if (reloadOnResume) {
            reloadOnResume = false
            onLoadData()
        }

        val eventBus = EventBus.getDefault()
        // EventBus throws when a subscriber that is already registered registers again, hence the
        // check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        presenter?.refreshView()
    }

    override fun onStop() {
        reloadOnResume = true

        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        // When openUpgradeModal cleared the flag, this stop keeps the sound effects and only
        // restores the flag for the next stop.
        if (resetOnStop) {
            SoundManager.resetSoundFx()
        } else {
            resetOnStop = true
        }
        super.onStop()
    }

    override fun getBuildingItems(
        building: GlobalBuilding?,
        playerBuildings: List<PlayerBuilding>,
        gameModel: GameModel
    ): List<Any?>? {
        return PlayerBuildingHelper.createResourceRows(context, building, playerBuildings, gameModel)
    }

    /**
     * Maps the resource type to a title string, e.g. "GlobalRubyStore" gives
     * StringIds.global_ruby_title.
     */
    override fun getTitleResId(): Int {
        if (resourceType != null) {
            when (resourceType) {
                "GlobalEventBuilding" -> return StringIds.event_building_title
                "GlobalEventShop" -> return StringIds.event_shop_title
                "GlobalRubyStore" -> return StringIds.global_ruby_title
                "GlobalSapphireStore" -> return StringIds.global_sapphire_title
                "GlobalEmeraldStore" -> return StringIds.global_emerald_title
            }
            // Reached by any other non-null type, e.g. "GlobalShop", since each matching branch
            // returns first.
            throw DumbDeveloperException("Incorrect using of the class. Use only available identifiers.")
        }
        // No resource type was passed, so there is no title
        return 0
    }

    override fun buildCostFor(
        building: GlobalBuilding,
        currentBuilding: GlobalBuilding,
        playerBuildings: List<PlayerBuilding?>,
        habitat: OwnedHabitat,
        gameModel: GameModel,
        currentUpgrades: PlayerBuildingUpgradeList
    ): HabitatBuilding {
        // Delegates to PlayerBuildingHelper with a fixed final argument of true and returns its
        // result unchanged.
        val buildingInfo = PlayerBuildingHelper.createBuildingInfo(
            context, building, currentBuilding, playerBuildings, habitat,
            gameModel, currentUpgrades, true
        )
        return buildingInfo
    }

    override fun selectBuilding(id: Int) {
        // The id is a string resource id; its text becomes a single description section.
        val item = ResourceManager.getInstance().getStringFromContext(context, id)
        sections.add(DescriptionSection.create(item))
    }

    override fun showDetailsFor(buildingInfo: HabitatBuilding?, id: Int) {
        // When createSection returns null, the elvis return leaves the method before add, so no
        // section is appended; the section's click opens the upgrade modal for the given id.
        sections.add(
            BuildingUpgradeRequirementSection.createSection(buildingInfo) { handleUpgradeRequest(id) } ?: return
        )
    }

    private fun handleUpgradeRequest(id: Int) {
        openUpgradeModal(id)
    }

    protected override fun onLoadData() {
        // Loads nothing unless the session is connected and a resource type was given.
        if (FragmentUtils.isSessionConnected(this@PlayerBuildingBaseFragment.session)) {
            val type = resourceType
            if (type != null) {
                presenter?.showBuildingDialog(
                    type,
                    GameSession2.getInstance(),
                    this@PlayerBuildingBaseFragment.session!!.session
                )
            }
        }
    }


    override fun showBuildingDialog(
        currentBuilding: GlobalBuilding,
        buildingInfo: HabitatBuilding?
    ) {
        // A null header section is skipped rather than added.
        BuildingHeaderSection.create(currentBuilding, buildingInfo)?.let { sections.add(it) }
    }

    override fun requestUpgrade(
        buildingUpgrade: PlayerBuildingUpgrade,
        sapphire: Int,
        cost: Int,
        constructible: Boolean,
        okAction: Action
    ) {
        // The label resolved from StringIds.gold fills both currency slots of the message.
        val resourceManager = ResourceManager.getInstance()
        val sapphireNameFormatted = resourceManager.getStringFromContext(
            context, StringIds.gold
        )
        // Build and upgrade dialogs fill the same format arguments in the same order: name, level,
        // cost, gold label, balance, gold label. The string resources must expect that
        // order.
        val upgrade: GlobalBuilding = buildingUpgrade.building
        val header: String = resourceManager.getStringFromContext(
            context, StringIds.upgrade_building_header
        )
        val message = resourceManager.getFormattedStringFromContext(
            context, StringIds.upgrade_building_dialog_text, upgrade.getName(
                requireContext()
            ), upgrade.level, cost, sapphireNameFormatted, sapphire, sapphireNameFormatted
        )
        // The action button is enabled only when the gold balance covers the cost. For
        // example, a balance of 50 against a cost of 80 gives a disabled button.
        val button = ActionButton(
            DrawableIds.ic_upgrade, StringIds.upgrade_button, cost, sapphire >= cost
        )
        showConfirmDialog(
            header, message, sapphire, button, constructible, okAction
        )
    }

    /**
     * Same flow as requestUpgrade with the build header, text, icon and button label; here too the
     * button is enabled when the balance equals the cost, e.g. 80 against 80.
     */
    override fun requestBuild(
        buildingUpgrade: PlayerBuildingUpgrade,
        sapphire: Int,
        cost: Int,
        constructible: Boolean,
        okAction: Action
    ) {
        val resourceManager = ResourceManager.getInstance()
        val sapphireNameFormatted = resourceManager.getStringFromContext(
            context, StringIds.gold
        )
        val upgrade: GlobalBuilding = buildingUpgrade.building
        val header = resourceManager.getStringFromContext(
            context, StringIds.context_building_build
        )
        val message = resourceManager.getFormattedStringFromContext(
            context, StringIds.build_dialog_text, upgrade.getName(
                requireContext()
            ), upgrade.level, cost, sapphireNameFormatted, sapphire, sapphireNameFormatted
        )
        val button = ActionButton(
            DrawableIds.ic_build, StringIds.build_button, cost, sapphire >= cost
        )
        showConfirmDialog(
            header, message, sapphire, button, constructible, okAction
        )
    }

    /**
     * The downgrade message takes only four arguments, cost, label, balance and label, with no
     * building name or level; the button reuses the upgrade icon and label.
     */
    override fun requestDowngrade(
        sapphire: Int,
        cost: Int,
        constructible: Boolean,
        okAction: Action
    ) {
        val resourceManager = ResourceManager.getInstance()
        val sapphireNameFormatted = resourceManager.getStringFromContext(
            context, StringIds.gold
        )
        var header = resourceManager.getStringFromContext(
            context, StringIds.downgrade
        )
        val message = resourceManager.getFormattedStringFromContext(
            context, StringIds.downgrade_dialog_text, cost, sapphireNameFormatted,
            sapphire, sapphireNameFormatted
        )
        val button = ActionButton(
            DrawableIds.ic_upgrade, StringIds.upgrade_button, cost, sapphire >= cost
        )
        showConfirmDialog(
            header, message, sapphire, button, constructible, okAction
        )
    }

    /**
     * Same four-argument message layout as requestDowngrade, with the speed-up texts and icon.
     */
    override fun showSpeedUpDialog(
        sapphire: Int,
        cost: Int,
        constructible: Boolean,
        okAction: Action
    ) {
        val resourceManager = ResourceManager.getInstance()
        val sapphireNameFormatted = resourceManager.getStringFromContext(
            context, StringIds.gold
        )
        var header = resourceManager.getStringFromContext(
            context, StringIds.speedup
        )
        val message = resourceManager.getFormattedStringFromContext(
            context, StringIds.speedup_dialog_text, cost, sapphireNameFormatted,
            sapphire, sapphireNameFormatted
        )
        val button = ActionButton(
            DrawableIds.ic_speedup, StringIds.speedup_button, cost, sapphire >= cost
        )
        showConfirmDialog(
            header, message, sapphire, button, constructible, okAction
        )
    }

    override fun handleResult(playerBuildingUpgradesList: PlayerBuildingUpgradeList) {
        // Tapping a running upgrade passes it through notifyUpgradeSelected to
        // presenter.showRequestResult.
        sections.add(RunningPlayerBuildingUpgradesSection.create(playerBuildingUpgradesList) {
            notifyUpgradeSelected(
                it
            )
        })
    }

    override fun showRequestStatus(habitat: OwnedHabitat, identifier: String, converts: Int) {
        // The section's click launches the habitat picker, whose result is handled in
        // onHabitatSelectResult.
        sections.add(
            PlayerBuildingResourcesSection(
                habitat, converts, identifier
            ) { onHabitatSelectClick() })
    }

    /**
     * Adds the fab at slot 2, the same slot setListener updates. A failure is logged and
     * swallowed, so the screen still builds without it.
     */
    protected override fun onSetupModalRecyclerView(container: ViewGroup, inflater: LayoutInflater) {
        try {
            contentHelper.addFab(FabContent(2, null, 0, inflater, container))
        } catch (e: Exception) {
            Logger.tag(logTag).error(e)
        }
    }

    /**
     * Slot 2 visibility follows isValid; new fab content is set only when the state is valid and
     * has an action, so a valid state without an action keeps the previous content.
     */
    override fun setListener(state: FabStateHolder.FabState) {
        val fabVisible = state.isValid
        contentHelper.setVisibleAt(2, fabVisible)
        if (fabVisible && state.action != null) {
            contentHelper.setFab(
                2,
                state.iconResId,
                getString(state.labelResId),
                state.action
            )
        }
    }

    override fun showSections() {
        // Replaces the displayed sections with a snapshot array of the list, so it belongs after
        // the section callbacks of a load have run.
        contentHelper.setSections(*this.sections.toTypedArray<Section>())
    }

    override fun onStop2() {
        this.sections.clear()
    }

    override fun showMessage(messageId: Int) {
        showErrorMessage(messageId)
    }

    /**
     * Maps a navigation key to a result intent, and any unknown key returns null.
     */
    fun buildGoToIntent(
        buildingToShow: String,
        buildingCollection: Map<String, Building?>,
        habitatId: Int
    ): Intent? {
        var result: Intent? = null
        when (buildingToShow) {
            "GoToMap" -> result = Intent().putExtra(
                "ARG_IS_NAVIGATION_TO_MAP",
                true
            )

            "GoToShop" -> result = Intent().putExtra(
                "ARG_IS_NAVIGATION_TO_SHOP",
                true
            )

            "GoToEventBuilding" -> result = Intent().putExtra(
                "ARG_IS_NAVIGATION_TO_EVENT_BUILDING",
                true
            )

            "GoToKeep", "GoToFarm", "GoToLibrary", "GoToArsenal" -> {
                // Looks up the building by the same key, e.g. "GoToFarm" with habitatId 7 yields
                // ARG_HABITAT_ID 7 plus that building's primaryKey and resolvedValue; a missing
                // entry makes both building extras null.
                val targetBuilding: Building? = buildingCollection.get(buildingToShow)
                result = Intent()
                    .putExtra("ARG_HABITAT_ID", habitatId)
                    .putExtra("ARG_BUILDING_ID", targetBuilding?.primaryKey)
                    .putExtra(
                        "ARG_BUILDING_POSTER_ID",
                        targetBuilding?.resolvedValue
                    )
            }
        }
        return result
    }

    private fun notifyUpgradeSelected(pbu: PlayerBuildingUpgrade) {
        presenter?.showRequestResult(pbu)
    }

    private fun onHabitatSelectClick() {
        launchHabitatSelect()
    }

    private fun registerHabitatListContract(): ActivityResultLauncher<Intent> {
        // The callback only forwards the ActivityResult to onHabitatSelectResult.
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onHabitatSelectResult(result)
        }
    }

    private fun launchHabitatSelect() {
        // Opens a ModalActivity hosting SummaryHabitatListFragment, with its result coming back
        // through the launcher.
        habitatListContract.launch(
            ModalActivity.IntentBuilder.from(requireContext()).build(
                SummaryHabitatListFragment::class.java
            )
        )
    }

    private fun onHabitatSelectResult(result: ActivityResult) {
        // Ignored unless RESULT_OK, data and the session are all present; a missing extra reads as
        // -1 and is ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null && this@PlayerBuildingBaseFragment.session != null) {
                val selectedHabitatId = result.data
                    ?.getIntExtra("SELECTED_HABITAT_ID", -1) ?: -1
                val currentHabitatId = this@PlayerBuildingBaseFragment.session?.session?.habitatList?.id2
                // With current habitat 5, picking 5 does nothing, while picking 9 selects 9, marks
                // the change and shows progress; a null current id counts as a change.
                if (selectedHabitatId != -1 && (currentHabitatId == null || currentHabitatId != selectedHabitatId)) {
                    this@PlayerBuildingBaseFragment.session?.session?.selectHabitat(selectedHabitatId)
                    this.habitatChanged = true
                    presenter?.showProgress()
                }
            }
        }
    }

    override fun finishWithHabitatResult(): Boolean {
        // With no attached activity no result is set, yet the method still returns true.
        activity?.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("CURRENT_HABITAT_CHANGED", this.habitatChanged)
        )
        return true
    }

    private fun openUpgradeModal(buildingId: Int) {
        // Without an activity it returns before touching resetOnStop, so the next onStop still
        // resets the sound effects.
        val activity = activity ?: return
        // Keep the sounds running while the modal screen is shown
        resetOnStop = false
        val intentBuilder = ModalActivity.IntentBuilder
            .from(activity)
            .withArguments(AllPlayerBuildingUpgradesFragment.createArgs(buildingId))
            .build(AllPlayerBuildingUpgradesFragment::class.java)
        startActivity(intentBuilder)
    }

    private fun showConfirmDialog(
        header: String, message: String, available: Int, button: ActionButton,
        constructible: Boolean, okAction: Action
    ) {
        // Constructible requests get the speed-up payment dialog, which runs okAction from its
        // callback; the others get a plain dialog with the button's gold cost. With a null
        // castleListener no dialog appears and okAction never runs.
        if (constructible) {
            castleListener?.showSpeedUpPaymentDialog(
                header, message, available, button,
                null
            ) { b ->
                runOkAction(
                    okAction,
                    b
                )
            }
        } else {
            castleListener?.showDialog(header, message, button.goldCost, okAction)
        }
    }

    /**
     * The callback argument is ignored; only okAction.call runs.
     */
    private fun runOkAction(okAction: Action, b: Any?) {
        okAction.call()
    }

    companion object {

        @JvmStatic
        fun createArguments(identifier: String): Bundle {
            val bundle = Bundle(1)
            bundle.putString("resource_type", identifier)
            return bundle
        }
    }
}
