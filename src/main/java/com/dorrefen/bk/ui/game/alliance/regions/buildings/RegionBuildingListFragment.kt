/*
 * Shows the upgrades of the buildings in one region as a list. onLoadData reads the region id and
 * name from the arguments that newInstance stores, then asks the presenter for building costs. The
 * presenter answers through showUpgradeDialog, which fills a running-upgrades section and an
 * available-upgrades section and updates the FABs. Taps either go back to the presenter
 * (showUpgrade, showBuilding) or push a RegionBuildingDetailFragment for the tapped building id.
 * Every DataUpdatedEvent repeats the load, and refresh posts a RefreshEvent on the default
 * EventBus.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus
import app.callback2.Action
import com.dorrefen.bk.model.BuildingKeyList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.sections.RunningRegionUpgradesSection
import app.support.DrawableIds
import events.DataUpdatedEvent
import events.RefreshEvent
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.sections3.AvailableRegionUpgradesSection
import timber.log.Timber

class RegionBuildingListFragment : BaseMvpFragment<RegionBuildingsView, RegionBuildingsSelectView>(), RegionBuildingsSelectView {

	/**
	 * Stays -1 until onLoadData reads ARG_REGION_ID, and openBuildingDetail passes on whatever is
	 * stored here.
	 */
	private var regionId = -1
	private var regionName: String? = null

	private fun notifyPresenter() {
		presenter?.refresh()
	}

	/**
	 * Reached through createAction: true pushes AllianceDepositsFragment, false pushes
	 * AllianceBuildingDetailFragment.
	 */
	private fun openUpgradeScreen(useDialog: Boolean) {
		val fragment = if (useDialog) {
			AllianceDepositsFragment()
		} else {
			AllianceBuildingDetailFragment()
		}
		pushFragment(fragment)
	}

	/**
	 * The FAB built with 2 runs notifyPresenter with the refresh icon, and the one built with 0
	 * has no click handler. An exception from either call is only logged, so the list can end up
	 * with no FABs or only the first one.
	 */
	override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
		try {
			contentHelper.addFab(
				FabContent(
					2,
					{ notifyPresenter() },
					DrawableIds.refreshIcon,
					inflater,
					fabContainer
				)
			)
			contentHelper.addFab(FabContent(0, null, 0, inflater, fabContainer))

		}
        catch (e: Exception) {
            Timber.tag("RegionBuildingListFragment").e(e)
        }
    }

    
	/**
	 * Both sections get the same upgrade list and hasDeposit flag. The running section's callbacks
	 * cast their argument to RegionBuildingUpgrade and Int, and the available section's detail
	 * callback applies !!, so a null id throws there.
	 */
	override fun showUpgradeDialog(
		regionBuildingUpgrades: RegionBuildingUpgradeList,
		buildings: BuildingKeyList,
		hasDeposit: Boolean,
		allianceResourceList: HabitatResourceMap
	) {
		contentHelper.setSections(
			RunningRegionUpgradesSection.create(
				regionBuildingUpgrades,
				hasDeposit,
				{ upgrade ->
					presenter?.showUpgrade(
						upgrade as RegionBuildingUpgrade
					)
				}
			) { building -> openBuildingDetail(building as Int) },
			AvailableRegionUpgradesSection(
				regionBuildingUpgrades,
				buildings,
				hasDeposit,
				allianceResourceList,
				{ model: RegionBuilding ->
					presenter?.showBuilding(
						model
					)
				}
			) { building: Int? -> openBuildingDetail(building!!) })

        // FAB 2 is only shown when a deposit exists and upgrades are running
        contentHelper.setVisibleAt(2, hasDeposit && !regionBuildingUpgrades.isEmpty())
        contentHelper.refreshFabs()
	}

	override fun subscribesToEvents(): Boolean = true

	/**
	 * Called on the main thread, and each DataUpdatedEvent reruns the whole load through
	 * onLoadData.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
		onLoadData()
	}

	/**
	 * Skips the load when the session is not connected or no arguments exist, which leaves
	 * regionId and regionName at their previous values.
	 */
	override fun onLoadData() {
		val arguments = arguments
		if (FragmentUtils.isSessionConnected(session) && arguments != null) {
			regionId = arguments.getInt("ARG_REGION_ID", -1)
			regionName = arguments.getString("ARG_REGION_NAME", null)
			session?.let { context ->
				presenter?.showBuildingCost(
					context.session,
					GameSession2.getInstance().gameState,
					regionId
				)
			}
		}
	}

	private fun openBuildingDetail(buildingId: Int) {
		pushFragment(RegionBuildingDetailFragment.newInstance(buildingId, regionId, regionName))
	}

	override fun refresh() {
		EventBus.getDefault().post(RefreshEvent())
	}

	override fun createAction(b: Boolean): Action {
		return Action { openUpgradeScreen(b) }
	}

	override fun createPresenter(): RegionBuildingsView {
		return RegionBuildingListPresenter(schedulerProvider)
	}

	override fun createView(): RegionBuildingsSelectView {
		return this
	}

	/**
	 * The building int is passed straight to showSnackbarResId, so it is used as a string resource
	 * id.
	 */
	override fun selectBuilding(building: Int) {
		showSnackbarResId(building)
	}

	override fun getLogTag(): String =
		"RegionBuildingListFragment"

	override fun getLayoutResId(): Int {
		return app.support.LayoutIds.recycler_content
	}

	/**
	 * Reads the name straight from the arguments, so the title is null when newInstance got a null
	 * name.
	 */
	override fun getTitleString(): String? {
			val arguments = arguments
			return arguments?.getString("ARG_REGION_NAME", null)
		}

	override fun getTabType(): Int {
		return 2
	}

	companion object {
		/**
		 * Sets the only arguments that onLoadData and getTitleString read; a fragment built with
		 * the plain constructor has none and never loads.
		 */
		fun newInstance(regionId: Int, regionName: String?): RegionBuildingListFragment {
			val fragment = RegionBuildingListFragment()
			val arguments = Bundle(1)
			arguments.putInt("ARG_REGION_ID", regionId)
			arguments.putString("ARG_REGION_NAME", regionName)
			fragment.arguments = arguments
			return fragment
		}
	}
}
