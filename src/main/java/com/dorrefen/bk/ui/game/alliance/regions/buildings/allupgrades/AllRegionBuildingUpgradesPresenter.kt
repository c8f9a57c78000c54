/*
 * Builds the upgrade candidates for one region building and lets the user start or advance
 * upgrades. onResult must come before showUpgradeInfo; otherwise buildingRequests stays null and
 * both upgrade actions do nothing. showUpgradeInfo stores the session, model and indices, replaces
 * the disposable container and calls prepareBuildCostContainersList. That method filters the
 * alliance's running upgrades to the current building and loads alliance resources asynchronously.
 * On the UI scheduler it turns each same-type region building, ordered by level, into a view
 * model, and updateView then shows them. Successful upgrade requests rebuild the list.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.allupgrades

import app.callback2.Action
import app.callback2.ResultCallback
import mvp.MvpView
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.regions.buildings.RegionBuildingRequests
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails
import app.model.collections.GameModel
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedList
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.errors.SchedulerProvider
import timber.log.Timber

class AllRegionBuildingUpgradesPresenter(private val schedulerProvider: SchedulerProvider) : AllUpgradesView {
	/**
	 * Assigned a LinkedList after each resource load, which is why the MutableList cast in
	 * toggleSortOrder holds; null before the first load.
	 */
	private var buildingListForUpgrades: List<HabitatBuilding>? = null
	private var rxNetHandlerFactory: RxNetHandlerFactory? = null
	private var session: Session? = null
	private var model: GameModel? = null
	private var habitatHolder: OwnedHabitat? = null
	/**
	 * Assigned only inside prepareBuildCostContainersList when the building, session and model are
	 * all present; updateView reads it.
	 */
	private lateinit var regionBuildingUpgrades: RegionBuildingUpgradeList
	private var view: AllUpgradesListView? = null
	/**
	 * Recreated in showUpgradeInfo so that loads for an earlier building are disposed before new
	 * ones start.
	 */
	private var disposable = CompositeDisposable()
	private var currentBuilding: RegionBuilding? = null
	private var buildingIndex = -1
	private var regionIndex = -1
	/**
	 * Empty until the first resource load finishes; upgrade requests and the treasury check both
	 * use it.
	 */
	private var resourceMapHolder = HabitatResourceMap()
	private var buildingRequests: RegionBuildingRequests? = null
	private lateinit var alliance: OwnAlliance
	/**
	 * Reports the failure, then redraws from the stored list.
	 */
	private val errorHandler = ResultCallback<Throwable?> { throwable: Throwable? ->
		view?.onError(throwable)
		updateView()
	}
	/**
	 * Recomputes from the last loaded resources whether the treasury can be upgraded and passes
	 * the result to view.createAction; does nothing without a player.
	 */
	private val refreshAction = Action {
		val player = session?.player
		if (player != null) {
			view?.createAction(AllianceBuildingUtils.canUpgradeTreasury(resourceMapHolder, player))
		}
	}

	private fun updateView() {
		// Copies the list so the view never holds the list that toggleSortOrder reverses in
		// place.
		val list = buildingListForUpgrades?.toList() ?: emptyList()
		val player = session?.player
		if (player != null) {
			view?.showUpgrades(player, list, regionBuildingUpgrades)
		}
	}

	/**
	 * Resolves the building from the stored indices on every call, so a rebuild after an upgrade
	 * picks up fresh model data.
	 */
	private fun prepareBuildCostContainersList() {
		currentBuilding = RegionBuildingDetails.getRegionBuilding(session, model, buildingIndex, regionIndex)
		val buildingDataContainer = LinkedList<HabitatBuilding>()
		val session = session
		val model = model
		val currentBuilding = currentBuilding
		if (currentBuilding != null && session != null && model != null) {
			val allianceUpgrades = session.player?.alliance2?.regionBuildings
			// Without alliance region buildings an empty upgrade list is used.
			regionBuildingUpgrades = if (allianceUpgrades != null && this.currentBuilding != null) {
				allianceUpgrades.filterByBuilding(currentBuilding)
			} else {
				RegionBuildingUpgradeList()
			}
			val disposable = disposable
			val observable = AllianceBuildingUtils.getAllianceResourceList(session, model, schedulerProvider)
				.observeOn(schedulerProvider.ui())
			disposable.add(observable.subscribe({ resourceList: HabitatResourceMap ->
				val regionBuildings = this.model?.regionBuildings?.filterByType(currentBuilding.type)
				// Ascending by level, for example levels 3, 1, 2 become 1, 2, 3.
				val sortedBuildings = regionBuildings?.sortedWith(BuildingCostComparator())
				if (sortedBuildings != null) {
					for (building in sortedBuildings) {
						val container = view?.createUpgradeModel(
							building,
							currentBuilding,
							resourceList,
							model,
							regionBuildingUpgrades
						)
						// Drops a container when the view returns null or the container has no
						// buildingObject.
						if (container?.buildingObject != null) {
							buildingDataContainer.add(container)
						}
					}
				}
				// Replaces the whole list, so a reversal made by toggleSortOrder is lost and the
				// order is ascending again.
				buildingListForUpgrades = buildingDataContainer
				resourceMapHolder = resourceList
				updateView()
			}, { throwable: Throwable? ->
				if (throwable != null) {
					if (view != null) {
						view?.onError(throwable)
					} else {
						Timber.tag("AllRegionBuildingUpgradesPresenter").e(throwable)
					}
				}
			}))
		}
	}

	/**
	 * Does nothing while buildingRequests is null; on success the list is rebuilt, errors go to
	 * errorHandler and refreshAction updates the treasury action.
	 */
	override fun showBuildingUpgrade(building: AbstractUpgradableBuildingModelObject) {
		buildingRequests?.startBuildingUpgrade(
			view,
			building,
			resourceMapHolder,
			regionIndex,
			{ prepareBuildCostContainersList() },
			errorHandler,
			refreshAction
		)
	}

	override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
		this.rxNetHandlerFactory = rxNetHandlerFactory
	}

	override fun showUpgradeInfo(bkSession: Session, model: GameModel, regionIndex: Int, buildingIndex: Int) {
		this.session = bkSession
		this.model = model
		habitatHolder = bkSession.habitatList
		this.buildingIndex = buildingIndex
		this.regionIndex = regionIndex
		DisposableUtils.dispose(disposable)
		disposable = CompositeDisposable()
		alliance = bkSession.player.alliance2
		val factory = rxNetHandlerFactory
		if (factory != null) {
			buildingRequests = RegionBuildingRequests(factory, bkSession)
		}
		prepareBuildCostContainersList()
	}

	override fun showUpgradeDetails(upgrade: RegionBuildingUpgrade) {
		buildingRequests?.upgradeBuilding(
			view,
			upgrade,
			alliance,
			resourceMapHolder,
			{ prepareBuildCostContainersList() },
			errorHandler,
			refreshAction
		)
	}

	/**
	 * Reverses in place, so each call flips between ascending and descending; with no list yet it
	 * redraws an empty one.
	 */
	override fun toggleSortOrder() {
		(buildingListForUpgrades as MutableList<HabitatBuilding>?)?.reverse()
		updateView()
	}

	/**
	 * Clearing the view turns later view?. calls into no-ops, and disposing stops pending resource
	 * loads.
	 */
	override fun onDestroyView() {
		view = null
		DisposableUtils.dispose(disposable)
	}

	override fun attachObserver(viewLifecycle: MvpView?) {
		setView(viewLifecycle as AllUpgradesListView?)
	}

	fun setView(view: AllUpgradesListView?) {
		this.view = view
	}

	/**
	 * sortedWith is stable, so buildings of equal level keep their order from the model.
	 */
	private class BuildingCostComparator : Comparator<RegionBuilding> {
		override fun compare(leftBuilding: RegionBuilding, rightBuilding: RegionBuilding): Int {
			return compareValues(
				leftBuilding.level,
				rightBuilding.level
			)
		}
	}

	companion object
}
