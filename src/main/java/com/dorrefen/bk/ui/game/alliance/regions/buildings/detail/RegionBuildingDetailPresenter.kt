/*
 * Drives the detail screen for one region building. showUpgradeInfo stores the session, game
 * model, region and building, replaces the subscription container, builds a request router if
 * onResult already supplied a net handler factory, and then calls updateView. updateView re-reads
 * the building and fetches the alliance resources asynchronously. On the main thread it then
 * recomputes the queued upgrades, the detail content, the refresh action and the upgrade button
 * state, and hands them to the view. The button's start and finish actions, like showUpgrade, go
 * through the router, with updateView on success and onUpdateFailed on error.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.detail

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.StringIds
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkRegionInfo
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.regions.buildings.RegionBuildingRequests
import com.dorrefen.bk.ui.main.FabStateHolder
import io.reactivex.disposables.CompositeDisposable
import app.model.collections.GameModel
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import app.errors.SchedulerProvider
import rxutil.DisposableUtils

/**
 * Handles a single [RegionBuilding].
 * Shows details and available type transitions.
 * Can initiate transition actions while providing feedback in between.
 */
class RegionBuildingDetailPresenter(schedulerProvider: SchedulerProvider) : BuildingDetailView {

    /**
     * This is set by onResult and is only turned into a router inside showUpgradeInfo, so it must
     * arrive before that call; otherwise every router action stays a no-op.
     */
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    /**
     * These lateinit fields are set only by showUpgradeInfo; updateView reaches them only when a
     * building and a region were found.
     */
    private lateinit var _session: Session
    private lateinit var _gameModel: GameModel
    private var regionId: Int = -1
    private var view: BuildingDetailListView? = null
    private var disposables: CompositeDisposable? = null
    private var resourceList = HabitatResourceMap()
    /**
     * updateView replaces this with the alliance upgrades filtered to this region and building;
     * until then, checks and upgradeIds use this initial list.
     */
    private var currentUpgrades = RegionBuildingUpgradeList(0)
    private val schedulerProvider: SchedulerProvider = schedulerProvider
    private var regionInfo: BkRegionInfo? = null
    private var currentBuilding: RegionBuilding? = null
    private var buildingContainer: HabitatBuilding? = null
    private lateinit var alliance: OwnAlliance
    private var router: RegionBuildingRequests? = null
    /**
     * The start action tries to queue a build, and the finish action finishes the queued upgrade
     * batch.
     */
    private val buildingStatusHelper = FabStateHolder(
        startAction = Action { tryBuild() },
        finishAction = Action { showUpgradeSelection() }
    )
    private val errorHandler: ResultCallback<Throwable> = ResultCallback { onUpdateFailed(it) }
    /**
     * This stays a no-op until a fetch in updateView succeeds with a view attached, so router
     * calls made earlier receive the no-op.
     */
    private var refreshAction: Action = Action {}

    private fun setCurrentUpgrades(upgrades: RegionBuildingUpgradeList) {
        currentUpgrades = upgrades
    }

    private fun tryBuild() {
        // The build dialog opens only when an upgrade target exists, the alliance resources cover
        // it and the region is known; any missing piece shows feedback instead.
        val target = currentBuilding?.findUpgradeTarget(currentUpgrades)
        val canAfford = target?.hasEnoughResources(resourceList) ?: false
        val info = regionInfo
        if (canAfford && target != null && info != null) {
            showBuildingUpgradeDialog(target, info)
        } else {
            view?.showFeedback(StringIds.Y5)
        }
    }

    private fun updateView() {
        val building = currentBuilding
        val region = regionInfo
        if (building != null && region != null) {
            // The building is re-read so that upgrades applied on the server show up; if the
            // lookup returns null, the previous object is used for this pass.
            currentBuilding = RegionBuildingDetails.getRegionBuilding(_session, _gameModel, building.id, regionId)
            val refreshed = currentBuilding ?: building
            // Earlier fetches are cleared before the new one is added, so an older result cannot
            // overwrite a newer one.
            DisposableUtils.clear(disposables)
            disposables?.add(
                AllianceBuildingUtils.getAllianceResourceList(_session, _gameModel, schedulerProvider)
                    .observeOn(schedulerProvider.mainThread())
                    .subscribe(
                        {
                            resourceList = it
                            // If the alliance has no region buildings or a filter yields null,
                            // currentUpgrades keeps its previous value.
                            alliance.regionBuildings?.filterByLevel(region.id)?.filterByBuilding(refreshed)?.let(::setCurrentUpgrades)
                            // This must run after the upgrade list is updated, because
                            // buildDetailContent reads currentUpgrades.
                            buildingContainer = buildDetailContent(it)

                            val detailsScreen = view
                            if (detailsScreen != null) {
                                refreshAction = detailsScreen.createAction(
                                    AllianceBuildingUtils.canUpgradeTreasury(resourceList, _session.player)
                                )
                            }

                            val premium = _session.isPremium
                            view?.showUpgradeSummary(
                                refreshed,
                                currentUpgrades,
                                buildingContainer,
                                premium,
                                region.id
                            )
                            // This reads currentBuilding, not refreshed, so a failed re-read
                            // counts as not blocked.
                            val upgradeBlocked = currentBuilding?.hasUnlockedUpgrade(currentUpgrades) ?: false
                            view?.setUpgradeEnabled(buildingStatusHelper.createState(
                                refreshed.isBuildable(currentUpgrades, resourceList),
                                !upgradeBlocked,
                                alliance.hasRegionBuilding(currentBuilding)
                            ), premium)
                        },
                        { view?.onError(it) }))
        }
        // refresh runs at once, before the asynchronous result; the subscribe block pushes the
        // real data later.
        view?.refresh()
    }

    private fun buildDetailContent(resourceList: HabitatResourceMap): HabitatBuilding? {
        val building = currentBuilding
        val info = if (building != null) currentUpgrades.filterByBuilding(building) else null

        // Check if there is an upgrade available
        var baseBuilding: RegionBuilding? = null
        info?.let {
            if (it.size() > 0) {
                // Only the last queued upgrade is checked; its target is used while the current
                // level's key is not above that upgrade's target key.
                val upgrade = info.get(info.size() - 1) as RegionBuildingUpgrade
                // For example, with a current key of 3 and a last upgrade target of 5, the base
                // comes from the target's building; with a key of 6, it falls back to the current
                // building.
                if (building != null && building.primaryKey <= upgrade.buildingTargetId) {
                    val buildingTarget = upgrade.building
                    baseBuilding = buildingTarget?.findBaseBuilding()
                }
            }
        }
        if (baseBuilding == null && building != null) {
            baseBuilding = building.findBaseBuilding()
        }
        // Upgradeable buildings get the view's full upgrade model; others only wrap the view's
        // plain upgrade list.
        val container: HabitatBuilding? = if (building != null && isUpgradeable(building)) {
            view?.createUpgradeModel(baseBuilding, building, resourceList, _gameModel, currentUpgrades)
        } else {
            HabitatBuilding(view?.getUpgradeList(currentBuilding, _gameModel))
        }
        return container
    }

    private fun onUpdateFailed(error: Throwable) {
        view?.onError(error)
        // After reporting the error, the screen is rebuilt so it shows the current server state.
        updateView()
    }

    override fun showUpgrade(regionBuildingUpgrade: RegionBuildingUpgrade) {
        router?.upgradeBuilding(view, regionBuildingUpgrade, alliance, resourceList, { updateView() }, errorHandler, refreshAction)
    }

    override fun showUpgradeInfo(session: Session, gameModel: GameModel, buildingId: Int, regionId: Int) {
        this._gameModel = gameModel

        val regions = session.database.regionInfos
        this.regionInfo = regions.find { it.id == regionId }

        this.currentBuilding = RegionBuildingDetails.getRegionBuilding(session, gameModel, buildingId, regionId)
        this.alliance = session.player.alliance2
        // The old container is disposed and a new one created, because RxJava disposes anything
        // added to an already disposed CompositeDisposable.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()
        this._session = session
        this.regionId = regionId

        rxNetHandlerFactory?.also {
            router = RegionBuildingRequests(it, session)
        }

        updateView()
    }

    override fun onDestroyView() {
        // Until showUpgradeInfo creates a new container, later fetches in updateView would be
        // disposed as soon as they are added.
        DisposableUtils.dispose(disposables)
        view = null
    }

    private fun showBuildingUpgradeDialog(building: RegionBuilding, info: BkRegionInfo) {
        router?.startBuildingUpgrade(view, building, resourceList, info.id, { updateView() }, errorHandler, refreshAction)
    }

    private fun showUpgradeSelection() {
        // The region id -1 is sent when no region was found.
        router?.finishUpgradesBatch(view, resourceList, upgradeIds, regionInfo?.id ?: -1, { updateView() }, errorHandler, refreshAction)
    }

    /**
     * This collects the order ids of every queued upgrade in list order; each element is cast and
     * throws if it is not a RegionBuildingUpgrade.
     */
    private val upgradeIds: Array<String>
        get() = (0 until currentUpgrades.size()).map {
            val upgrade = currentUpgrades.get(it) as RegionBuildingUpgrade
            return@map upgrade.orderId
        }.toTypedArray()

    /**
     * A building is upgradeable only if it has upgrades and none of them is already unlocked by
     * the queue.
     */
    private fun isUpgradeable(building: RegionBuilding): Boolean {
        return (!building.hasNoUpgrades()
                && !building.hasUnlockedUpgrade(currentUpgrades))
    }

    override fun attachObserver(view: MvpView?) {
        // A null view passes through the cast, but a view of another type throws
        // ClassCastException.
        setView(view as BuildingDetailListView?)
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    fun setView(view: BuildingDetailListView?) {
        this.view = view
    }
}
