/*
 * Shows the detail page for one region building, using the building id, region id and region name
 * stored in its arguments by newInstance. The fragment passes itself to the MVP base as the view
 * (createView) and creates a RegionBuildingDetailPresenter. onLoadData sends the session, game
 * state and both ids to the presenter. The overridden view methods then build the section list,
 * show or bind the upgrade fab, and hand model building to RegionBuildingDetails. Fab slot 2 is
 * added once in onSetupRecyclerView, and later calls only toggle and bind that slot. A
 * DataUpdatedEvent on the main thread repeats the whole load.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import app.callback2.Action
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import org.greenrobot.eventbus.EventBus
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.regions.buildings.allupgrades.AllRegionBuildingUpgradesFragment
import com.dorrefen.bk.ui.game.alliance.sections.RunningRegionUpgradesSection
import com.dorrefen.bk.ui.main.FabStateHolder.FabState
import com.dorrefen.bk.view.BkValuesView
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import events.TournamentChangedEvent
import app.model.collections.GameModel
import app.log.Logger
import org.greenrobot.eventbus.ThreadMode
import app.section.BuildingHeaderSection
import app.section.BuildingUpgradeRequirementSection
import app.section.DescriptionSection

class RegionBuildingDetailFragment :
    BaseMvpFragment<BuildingDetailView, BuildingDetailListView>(),
    BuildingDetailListView {

    /**
     * The argument keys are shared by createArguments, onLoadData and getTitleFallback, so
     * renaming one means changing it in every place.
     */
    companion object Factory {
        private const val ARG_BUILDING_ID: String = "ARG_BUILDING_ID"
        private const val ARG_REGION_ID: String = "ARG_REGION_ID"
        private const val ARG_REGION_NAME: String = "ARG_REGION_NAME"

        private const val TAG: String = "RegionBuildingDetailFragment"

        /**
         * The Bundle is sized for its three entries. A null regionName is stored as null, and
         * getTitleFallback then returns null.
         */
        private fun createArguments(buildingId: Int, regionId: Int, regionName: String?): Bundle {
            val args = Bundle(3)
            args.putInt(ARG_BUILDING_ID, buildingId)
            args.putInt(ARG_REGION_ID, regionId)
            args.putString(ARG_REGION_NAME, regionName)
            return args
        }

        /** This method will create a new [RegionBuildingDetailFragment] for you.
         *
         * @param buildingId id of the region building this fragment will display detail for
         * @param regionId id of the region containing [buildingId]
         * @param regionName name of the region, used as the page title
         *
         * @return an instance of [RegionBuildingDetailFragment]
         */
        fun newInstance(buildingId: Int, regionId: Int, regionName: String?): RegionBuildingDetailFragment {
            val frag: RegionBuildingDetailFragment = RegionBuildingDetailFragment()
            frag.arguments = createArguments(buildingId, regionId, regionName)
            return frag
        }
    }

    /**
     * Show the alliance buildings list to upgrade, or the deposits for upgrade.
     */
    private fun showUpgradeSection(useDeposits: Boolean) {
        // Both targets are pushed as fresh instances without arguments. The flag only chooses
        // between the deposits page and the alliance building page.
        if (useDeposits) {
            pushFragment(AllianceDepositsFragment())
        } else {
            pushFragment(AllianceBuildingDetailFragment())
        }
    }

    /** Show a page describing all of the upgrade information for this building. */
    private fun showAllUpgradesForBuilding(building: RegionBuilding, index: Int) {
        // showUpgradeSummary passes the region id as index, so that value reaches
        // AllRegionBuildingUpgradesFragment in its regionId parameter.
        showAllUpgrades(building.primaryKey, index)
    }

    private fun onUpgradeSelected(upgrade: RegionBuildingUpgrade?) {
        // When no presenter is attached, the safe call skips the selection and nothing happens.
        presenter?.showUpgrade(upgrade!!)
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // If adding the fab fails, the error is logged rather than rethrown, so the page still
        // loads. setUpgradeEnabled then addresses a slot that was never filled.
        try {
            contentHelper.addFab(
                FabContent(
                    getFabSlot(),
                    null,
                    0,
                    inflater,
                    fabContainer
                )
            )
        } catch (exception: Exception) {
            Logger.tag(TAG).e(exception)
        }
    }

    override fun getUpgradeList(building: RegionBuilding?, gameModel: GameModel): List<BkValuesView.ValueItem> {
        // shortName keeps its default of false, so full modifier names are listed. A null building
        // yields an empty list.
        return RegionBuildingDetails.getModifierItems(context, building, gameModel)
    }

    /**
     * Returns true to opt into event delivery, which the DataUpdatedEvent handler below depends
     * on.
     */
    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        // Every data update reloads the whole page. onLoadData quietly does nothing when the
        // session is disconnected.
        onLoadData()
    }

    override fun showUpgradeSummary(
        building: RegionBuilding,
        regionBuildingUpgrades: RegionBuildingUpgradeList,
        habitatBuilding: HabitatBuilding?,
        canUpgrade: Boolean,
        regionId: Int
    ) {
        // listOfNotNull drops any section factory that returns null, so the page keeps this order
        // with gaps closed: header, description, requirements, running upgrades.
        contentHelper.setSections(*listOfNotNull(
            BuildingHeaderSection.createDefault(building, habitatBuilding),
            DescriptionSection.create(getString(building.descriptionId)),
            BuildingUpgradeRequirementSection.createSectionWithHint(
                habitatBuilding,
                canUpgrade
            ) {
                // The requirement section's hint opens the page that lists all upgrades for this
                // building.
                showAllUpgradesForBuilding(building, regionId)
            },
            RunningRegionUpgradesSection.create(
                regionBuildingUpgrades,
                canUpgrade,
                { this@RegionBuildingDetailFragment.onUpgradeSelected(it as RegionBuildingUpgrade?) },
                null
            )
        ).toTypedArray())
    }

    /** Shows the upgrade fab when the state is enabled and the building details are available,
     * and binds the state's action to it when the state is enabled.
     *
     * @param fabState state to display the fab as
     * @param buildingDetailsAreAvailable the fab is only shown when this is true
     */
    override fun setUpgradeEnabled(
        fabState: FabState,
        buildingDetailsAreAvailable: Boolean
    ) {
        // The fab is visible only when the state is valid and details exist. For example, valid
        // with no details means the fab is hidden but still bound if an action is present.
        val isEnabled: Boolean = fabState.isValid
        val opAction = fabState.action

        contentHelper.setVisibleAt(getFabSlot(), isEnabled && buildingDetailsAreAvailable)

        // A disabled state or a missing action leaves any earlier binding on the slot untouched.
        // Only its visibility changes.
        if (isEnabled && opAction != null) {
            contentHelper.setFab(
                getFabSlot(),
                fabState.iconResId,
                getString(fabState.labelResId),
                opAction
            )
        }
    }

    override fun onLoadData() {
        // Copying arguments to a local lets the null check below smart-cast it for the getInt
        // calls.
        val arguments = arguments
        // A missing key makes getInt return 0, so a fragment not built through newInstance asks
        // for building 0 in region 0.
        if (FragmentUtils.isSessionConnected(this.session) && arguments != null) {
            val buildingId: Int = arguments.getInt(RegionBuildingDetailFragment.ARG_BUILDING_ID)
            val regionId: Int = arguments.getInt(RegionBuildingDetailFragment.ARG_REGION_ID)
            session?.let { sessionManager ->
                presenter?.showUpgradeInfo(
                    sessionManager.session,
                    GameSession2.getInstance().gameState,
                    buildingId,
                    regionId
                )
            }
        }
    }

    override fun createUpgradeModel(
        targetBuilding: RegionBuilding?,
        building: RegionBuilding,
        allianceResourceList: HabitatResourceMap,
        gameModel: GameModel,
        regionBuildingUpgrades: RegionBuildingUpgradeList
    ): HabitatBuilding? {
        // useCurrentLevel is true here, so the dependency list shows the current-level building's
        // modifiers. A null targetBuilding makes the result null.
        return RegionBuildingDetails.createBuildingInfo(
            context = context,
            building = targetBuilding,
            currentLevelBuilding = building,
            allianceResourceList = allianceResourceList,
            gameModel = gameModel,
            currentUpgrades = regionBuildingUpgrades,
            useCurrentLevel = true
        )
    }

    private fun showAllUpgrades(buildingId: Int, regionId: Int) {
        pushFragment(AllRegionBuildingUpgradesFragment.newInstance(buildingId, regionId))
    }

    override fun refresh() {
        // Refreshing only posts a TournamentChangedEvent on the default bus. This fragment itself
        // subscribes only to DataUpdatedEvent.
        EventBus.getDefault().post(TournamentChangedEvent())
    }

    override fun createAction(useDeposits: Boolean): Action {
        // The Action captures useDeposits, and the target page is chosen only when the action
        // runs.
        return Action { showUpgradeSection(useDeposits) }
    }

    /**
     * This slot index must match across onSetupRecyclerView and setUpgradeEnabled.
     */
    fun getFabSlot(): Int =
        2

    override fun createPresenter(): BuildingDetailView {
        return RegionBuildingDetailPresenter(getSchedulerProvider())
    }

    override fun createView(): BuildingDetailListView {
        return this
    }

    override fun getTabType(): Int {
        return 3
    }

    override fun getLogTag(): String =
        RegionBuildingDetailFragment.TAG

    /**
     * Returns null when there are no arguments or the stored region name was null.
     */
    override fun getTitleFallback(): String? =
        arguments?.getString(RegionBuildingDetailFragment.ARG_REGION_NAME, null)

    override fun showFeedback(messageId: Int) {
        showInfoMessage(messageId)
    }
}
