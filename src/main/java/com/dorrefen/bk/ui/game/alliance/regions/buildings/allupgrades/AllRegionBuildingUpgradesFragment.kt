/*
 * Builds the list of upgrade requirement sections for a region building and forwards the user's
 * choices to a presenter. newInstance stores the building and region ids as arguments. When the
 * session is connected, onLoadData reads those ids and asks the presenter for upgrade info. The
 * presenter calls back through createUpgradeModel and showUpgrades, which produce one
 * RequirementsSection per building entry. Every DataUpdatedEvent on the main thread repeats the
 * load, and taps inside a section go back to the presenter as building or upgrade requests.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.allupgrades

import app.callback2.Action
import android.os.Bundle
import app.support.MenuIds
import app.support.MenuResources
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import org.greenrobot.eventbus.Subscribe
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails
import com.dorrefen.bk.ui.game.castle.building.allupgrades.RequirementsSection
import events.DataUpdatedEvent
import app.model.collections.GameModel
import org.greenrobot.eventbus.ThreadMode
import app.section.Section
import java.util.LinkedList

class AllRegionBuildingUpgradesFragment :
    BaseMvpFragment<AllUpgradesView, AllUpgradesListView>(), AllUpgradesListView {

    override fun getLogTag() = "AllRegionBuildingUpgradesFragment"

    override fun getTabType() = 3

    override fun getContentType() = 2

    override fun createPresenter(): AllUpgradesView {
        return AllRegionBuildingUpgradesPresenter(schedulerProvider)
    }

    override fun createView(): AllUpgradesListView = this

    override fun showFeedback(feedback: Int) = showInfoMessage(feedback)

    override fun createMenuAction(): MenuConfig {
        // The listener returns false for unknown item ids and also when there is no presenter; for
        // t4 the sections still toggle even in that case.
        return MenuConfig(MenuResources.H) { item ->
            when (item.itemId) {
                MenuIds.t4 -> {
                    contentHelper.toggleSections()
                }
                MenuIds.E6 -> {
                    presenter?.toggleSortOrder()
                }
                else -> return@MenuConfig false
            }
            return@MenuConfig (presenter != null)
        }
    }

    private fun showAllianceBuildings() {
        pushFragment(AllianceDepositsFragment.newInstance())
    }

    override fun showUpgrades(
        player: Player2,
        buildingDataContainerList: List<HabitatBuilding>,
        currentUpgrades: RegionBuildingUpgradeList?
    ) {
        val sections = LinkedList<Section>()
        for (upgradeInfo in buildingDataContainerList) {
            val baseBuilding = upgradeInfo.buildingObject
            // The lookup only happens when both the upgrade list and the entry's building object
            // exist, so the section otherwise gets no next upgrade; the nullable cast passes null
            // through but throws if findById returns another type.
            val nextUpgrade = if (currentUpgrades != null && baseBuilding != null) {
                currentUpgrades.findById(baseBuilding.id) as RegionBuildingUpgrade?
            } else {
                null
            }
            // Each callback casts the clicked object back to its model type before handing it to
            // the presenter.
            val requirements = RequirementsSection.createForHabitat(
                player,
                null,
                upgradeInfo,
                currentUpgrades,
                nextUpgrade,
                null,
                null,
                { onBuildingRequested(it as AbstractUpgradableBuildingModelObject) },
                { onUpgradeRequested(it as RegionBuildingUpgrade) }
            )
            sections.add(requirements)
        }
        // The whole section set is replaced in list order on every call, so stale sections from an
        // earlier load do not remain.
        contentHelper.setSections(*sections.toTypedArray())
        refreshSections()
    }

    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: DataUpdatedEvent) {
        // The event's content is ignored, and any data update triggers a full reload.
        onLoadData()
    }

    /**
     * Loads upgrades using information from session and presenter.
     */
    override fun onLoadData() {
        val args = arguments
        // Nothing loads if the session is not connected or the fragment was created without
        // arguments.
        if (FragmentUtils.isSessionConnected(session) && args != null) {
            // getInt yields 0 when a key is absent, so a fragment built without newInstance would
            // request building 0 in region 0.
            val buildingId = args.getInt("ARG_BUILDING_PRIMARY")
            val regionId = args.getInt("ARG_REGION_ID")
            val context = session
            if (context != null) {
                // The presenter receives regionId before buildingId.
                presenter?.showUpgradeInfo(context.session, GameSession2.getInstance().gameState, regionId, buildingId)
            }
        }
    }

    override fun createUpgradeModel(
        building: RegionBuilding,
        currentBuilding: RegionBuilding,
        resourceList: HabitatResourceMap,
        gameModel: GameModel,
        currentUpgrades: RegionBuildingUpgradeList
    ): HabitatBuilding? {
        // Delegates to RegionBuildingDetails using this fragment's context.
        return RegionBuildingDetails.createBuildingInfo(context, building, currentBuilding, resourceList, gameModel, currentUpgrades)
    }

    private fun onUpgradeRequested(upgrade: RegionBuildingUpgrade) {
        presenter?.showUpgradeDetails(upgrade)
    }

    private fun onBuildingRequested(building: AbstractUpgradableBuildingModelObject) {
        presenter?.showBuildingUpgrade(building)
    }

    /**
     * The action always opens the alliance deposits screen, whatever missedPlayerInfo is.
     */
    override fun createAction(missedPlayerInfo: Boolean) = Action { showAllianceBuildings() }

    companion object {
        /**
         * @param buildingPrimary the main {AbstractModelObject} Building
         * @param regionId        the region ID
         * @return a new Instance
         */
        fun newInstance(buildingPrimary: Int, regionId: Int): AllRegionBuildingUpgradesFragment {
            val fragment = AllRegionBuildingUpgradesFragment()
            // These keys must match the ones read in onLoadData.
            val args = Bundle(2)
            args.putInt("ARG_BUILDING_PRIMARY", buildingPrimary)
            args.putInt("ARG_REGION_ID", regionId)
            fragment.arguments = args
            return fragment
        }
    }
}
