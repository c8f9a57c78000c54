/*
 * Loads the alliance resource stock for one alliance building, builds an upgrade cost container
 * for every building of its type, and passes the level-sorted list to the view. Control runs from
 * bind to updateView, which fetches resources; prepareBuildCostContainersList then fans out one
 * cost request per building and collects the results before refreshView. Resource map, cost list
 * and upgrade list are shared between these callbacks and the upgrade actions, which call
 * updateView again to reload after they succeed.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import alliance.RegionBuildingDisplay
import app.callback2.Action
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import rxutil.DisposableUtils
import app.model.collections.GameModel
import app.model.collections.ModifierList
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import app.net.parse.RxNetHandlerFactory
import app.errors.CompareUtils
import app.errors.SchedulerProvider
import java.util.LinkedList

class AllAllianceBuildingUpgradesPresenter(private val schedulerProvider: SchedulerProvider) : AbstractBackgroundPresenter<CastleModel>(schedulerProvider), CastleUpdate {

    private var session: Session? = null
    private var model: GameModel? = null

    /**
     * Set only through onResult; bind reads it to create upgradePresenter, so onResult must come
     * before bind or the upgrade actions do nothing.
     */
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private var habitat: OwnedHabitat? = null
    private var player: Player2? = null
    private var upgradePresenter: AllianceBuildingActions? = null
    private var allianceBuilding: AllianceBuilding? = null
    private var upgradeList: AllianceBuildingUpgradeList? = null
    private var allianceUpgrades: AllianceBuildingUpgradeList? = null
    private var buildingContainers: MutableList<HabitatBuilding>? = null
    /**
     * Starts empty and is replaced on each successful resource load, so upgrade actions started
     * before the first load see an empty map.
     */
    private var resourceMap: HabitatResourceMap = HabitatResourceMap()
    private val modifiers: ModifierList = ModifierList()
    /**
     * Negative until bind supplies the id used to look up allianceBuilding.
     */
    private var buildingId: Int = -1

    override fun bind(session: Session?, model: GameModel, buildingId: Int) {
        this.session = session
        this.model = model
        modifiers.clear()
        habitat = session?.habitatList
        // Disposing the old composite cancels every load left over from an earlier binding, so a
        // late result cannot overwrite data for the new building.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()
        player = session?.player
        this.buildingId = buildingId
        if (rxNetHandlerFactory != null) {
            upgradePresenter = AllianceBuildingActions(rxNetHandlerFactory!!)
        }
        updateView()
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    // Reloads the resource map, then rebuilds the list of build cost containers.
    private fun updateView() {
        // Falls back to an empty upgrade list when the player or alliance is missing, so later
        // code never works on a null list.
        allianceUpgrades = player?.alliance2?.getAllianceBuildings() ?: AllianceBuildingUpgradeList()
        allianceBuilding = model?.allianceBuildings?.findById(buildingId) as AllianceBuilding?

        DisposableUtils.clear(disposables)
        session?.let { session ->
            model?.let { model ->
                disposables?.add(AllianceBuildingUtils.getAllianceResourceList(session, model, schedulerProvider)
                        .observeOn(schedulerProvider.main())
                        .subscribe({
                            // The cost list is rebuilt only after the resources have arrived,
                            // because each cost container is computed against them.
                            resourceMap = it!!
                            prepareBuildCostContainersList()
                        }, { view?.onError(it) }))
            }
        }
    }


    private fun prepareBuildCostContainersList() {
        // Reset first, so if a guard below fails the list stays empty and the view is not
        // refreshed.
        buildingContainers = LinkedList()
        if (allianceBuilding != null && habitat != null && model != null) {
            val buildings = model!!.allianceBuildings?.findBuildingsFor(allianceBuilding!!.typeId)
            buildings?.sortedWith(Comparator { lhs, rhs -> lhs.level.compareTo(rhs.level) })
            upgradeList = allianceUpgrades

            // Each building maps to one cost request, and collect waits for all of them, so the
            // view gets one complete list rather than partial updates.
            session?.let { session ->
                model?.let { model ->
                    disposables.add(Observable.fromIterable(buildings)
                            .flatMap { building ->
                                AllianceBuildingUtils.getUpgradeCostContainer(session, building, allianceBuilding!!, model, allianceUpgrades!!, schedulerProvider)
                            }
                            .subscribeOn(schedulerProvider.io())
                            .collect<MutableList<HabitatBuilding>>({ LinkedList<HabitatBuilding>() }, { list, container -> list.add(container) })
                            .observeOn(schedulerProvider.main())
                            .subscribe { buildingDataContainers, error ->
                                if (error != null) {
                                    view?.onError(error)
                                    return@subscribe
                                }
                                // flatMap can emit in any completion order, so the collected
                                // containers are copied and sorted by level; buildings with no
                                // level object are placed by compareNullableIntegers.
                                val sorted = ArrayList<HabitatBuilding>()
                                sorted.addAll(buildingDataContainers)
                                sorted.sortWith(Comparator { lhs, rhs -> CompareUtils.compareNullableIntegers(lhs.buildingObject?.level, rhs.buildingObject?.level) })
                                buildingContainers = sorted
                                refreshView()
                            })
                }
            }
        }
    }

    private fun refreshView() {
        // Hands the view a read-only copy, so later rebuilding of buildingContainers does not
        // change what is shown.
        val buildingList = buildingContainers?.toList() ?: emptyList()
        view?.showBuildings(session!!.player, buildingList, upgradeList)
    }

    override fun refreshViewData() {
        // This sorts the stored list by level in place, so repeated calls keep the same
        // ascending order.
        buildingContainers?.sortWith(Comparator { lhs, rhs -> CompareUtils.compareNullableIntegers(lhs.buildingObject?.level, rhs.buildingObject?.level) })
        refreshView()
    }

    override fun startUpgrade(nextBuilding: AbstractUpgradableBuildingModelObject) {
        // On success the callback runs updateView, which reloads resources and then the cost list
        // so the view shows the new levels.
        upgradePresenter?.startUpgrade(view, nextBuilding, resourceMap, createCancelAction()!!,
                { updateView() }, this::onLoadError)
    }

    override fun startAllianceUpgrade(allianceBuildingUpgrade: AllianceBuildingUpgrade) {
        // Works like startUpgrade but for an upgrade already underway, and also reloads through
        // updateView when it succeeds.
        upgradePresenter?.speedUpOrFinish(session!!, view, allianceBuildingUpgrade, resourceMap, Action { updateView() }, createCancelAction()!!, this::onLoadError)
    }

    private fun createCancelAction(): Action? {
        // The flag passed to the view is whether the treasury upgrade is affordable with the
        // current resourceMap, so the action reflects the last loaded resources.
        return view?.getDepositAction(AllianceBuildingUtils.canUpgradeTreasury(resourceMap, session!!.player))
    }

    private fun onLoadError(e: Throwable) {
        // Used as the failure callback for both upgrade actions, so all their errors reach the
        // view the same way as load errors.
        view?.onError(e)
    }
}
