/*
 * Shows every upgrade level of one building in the player's habitat, with the upgrade and speed-up
 * actions for each level. loadBuildingData stores the session, model and position, then builds the
 * premium-action helper and starts the modifier calculation. When that calculation emits on the
 * main scheduler, reloadUpgrades builds the cells in the background and hands a copy of them to
 * the view. Upgrade and speed-up requests go through view2, and their callbacks play a sound and
 * rebuild the list. Network requests use the factory stored by onResult, so onResult should run
 * before any upgrade is sent.
 */
package com.dorrefen.bk.ui.game.castle.building.allupgrades

import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.BuildingUpgradeModel
import com.dorrefen.bk.model.habitat.BuildingList
import com.dorrefen.bk.model.habitat.BuildingUpgrade
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.ModifierCalculationUtils
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.castle.CastlePremiumActions
import com.dorrefen.bk.ui.game.castle.NetworkRequestListener
import com.dorrefen.bk.ui.game.castle.RxRequestHelper
import com.dorrefen.bk.ui.game.castle.speedupfactories.SpeedupCallback
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import rxutil.DisposableUtils
import io.reactivex.disposables.CompositeDisposable
import app.model.collections.GameModel
import app.model.collections.ModifierList
import com.dorrefen.bk.R
import app.log.Logger
import app.net.parse.RxNetHandlerFactory
import app.errors.SchedulerProvider
import app.city.UpgradeBuildingAction
import java.util.LinkedList

class AllBuildingUpgradesPresenter(schedulerProvider: SchedulerProvider) :
    AbstractBackgroundPresenter<AllBuildingUpgradesScreen>(schedulerProvider),
    AllBuildingUpgradesView {
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private var habitat: OwnedHabitat? = null
    /**
     * The background step of reloadUpgrades writes this field, and updateView and toggleSortOrder
     * read it, so each read must see the whole latest list.
     */
    @Volatile
    private var buildCostContainers: MutableList<HabitatBuilding>? = null
    /**
     * These are the queue entries for this building's type, set while the cells are built;
     * showBuilding reads their building ids from here.
     */
    private var upgradeInfo: BuildingList? = null
    private var city: Session? = null
    private var model: GameModel? = null
    private var player: Player2? = null
    private var defaultValues: DefaultValues? = null
    private var view2: CastlePremiumActions? = null
    /**
     * This index, together with the model, picks which building in the habitat the list is built
     * for.
     */
    private var position = 0
    private val requestHandler: NetworkRequestListener = RxRequestHelper()
    /**
     * initBuildingsModifiers fills this list before it calls reloadUpgrades, and
     * createUpgradeModel reads it, so the costs always use the latest modifiers.
     */
    private val modifiers = ModifierList()

    /**
     * Prepares the upgrade list in the background and populates the view afterwards.
     */
    private fun reloadUpgrades() {
        // The second lambda runs only after the first has finished, so updateView sees the list
        // that was just assigned.
        executeInBackgroundWithProgress(
            { prepareBuildCostContainersList() },
            { updateView() },
        )
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun loadBuildingData(city: Session?, model: GameModel, position: Int, defaultValues: DefaultValues) {
        this.city = city
        this.model = model
        this.defaultValues = defaultValues
        this.habitat = city?.habitatList

        // Disposing the old container cancels a modifier calculation still running from an earlier
        // load, so its result cannot rebuild the list for the wrong building.
        DisposableUtils.dispose(this.disposables)
        this.disposables = CompositeDisposable()

        // This must be set before createView, which builds view2 only when player is non-null.
        this.player = city?.player

        this.position = position

        createView()
        initBuildingsModifiers()
        showResources()
    }

    override fun toggleSortOrder() {
        // The list is built in ascending level order, so reversing it in place switches between
        // ascending and descending. The next reload builds the list ascending again.
        buildCostContainers?.reverse()
        updateView()
    }

    private fun onUpgradeStarted(playSound: String) {
        SoundManager.playSuccess()
        reloadUpgrades()
    }

    private fun onSpeedUpError(error: Throwable) {
        (view as AllBuildingUpgradesScreen?)?.onFailure(error)
    }

    /**
     * Either way the list is rebuilt, because a finished or failed upgrade changes the queue.
     */
    private fun onUpgradeFinished(success: Boolean) {
        if (success) {
            SoundManager.playSuccess()
        } else {
            SoundManager.playError()
        }
        reloadUpgrades()
        // The "finished" message is shown unless the preference is stored as false; a missing key
        // counts as true.
        if (view != null && ResourceManager.getInstance().defaultPreferences.getBoolean("areActionFeedbackEnabled", true)) {
            (view as AllBuildingUpgradesScreen?)?.showMessage(R.string.finished)
        }
    }

    private fun onUpgradeError(error: Throwable) {
        (view as AllBuildingUpgradesScreen?)?.onFailure(error)
    }

    private fun updateView() {
        if (view != null && habitat != null) {
            if (buildCostContainers != null) {
                // The view gets a copy, so a later reverse or a new list does not change the cells
                // it already holds.
                val containers = buildCostContainers?.toList() ?: emptyList()
                (view as AllBuildingUpgradesScreen?)?.populateCells(city?.player, containers, habitat, upgradeInfo)
            }
        }
    }

    override fun showBuilding(building: AbstractUpgradableBuildingModelObject) {
        val cellFactory =
            (view as AllBuildingUpgradesScreen?)?.castleListener

        // The action sends its request through requestUpgradeBuildings and receives the ids of
        // this building's queued upgrades; when upgradeInfo is null it receives an empty array.
        val upgradeModel = UpgradeBuildingAction(
            ::requestUpgradeBuildings,
            building,
            cellFactory,
            upgradeInfo?.mapNotNull { (it as UpgradableBuildingOrder).building?.id?.toString() }?.toTypedArray() ?: emptyArray(),
            ResultCallback<Boolean> { onUpgradeFinished(it) },
            ResultCallback<Throwable> { onUpgradeError(it) },
        )
        view2?.startUpgrade(upgradeModel)
    }

    override fun startUpgrade(upgrade: BuildingUpgradeModel) {
        // Nothing happens without view2 or a view, for example after onDestroyView has cleared
        // view2.
        if (view2 != null && view != null) {
            // The factory's speed-up requests go to requestUpgradeBuildingsBatch with the batch
            // context the factory chooses; on success the list is reloaded.
            val speedUpFactory = BuildingUpgradeSpeedUpFactory(
                SpeedupCallback { i, dictionary, batchContext, bkServerResponseAction, failureAction ->
                    requestUpgradeBuildingsBatch(
                        i,
                        dictionary,
                        batchContext,
                        bkServerResponseAction,
                        failureAction,
                    )
                },
                defaultValues,
                habitat,
                player!!,
                (view!! as AllBuildingUpgradesScreen).castleListener,
                upgrade as UpgradableBuildingOrder,
                { onUpgradeStarted(it as String) },
                { onSpeedUpError(it as Throwable) },
            )
            view2?.speedUp(speedUpFactory)
        }
    }

    private fun createView() {
        val sessionHabitat = city?.habitatList

        if (player != null && view != null) {
            view2 =
                CastlePremiumActions(
                    GameSession2.getInstance().defaultValues,
                    sessionHabitat,
                    player!!,
                    (view!! as AllBuildingUpgradesScreen).castleListener,
                )
        }
    }

    /**
     * Builds the upgrade cells for the building at [position].
     */
    private fun prepareBuildCostContainersList() {
        val building = habitat?.resolveBuilding(model!!, position)

        // A fresh list is built locally and assigned once complete, so a missing building or
        // habitat leaves an empty list rather than stale cells.
        val containers: MutableList<HabitatBuilding> = LinkedList()
        // Local copies keep the fields from being read twice while another call may change them.
        val model = this.model
        val city = this.habitat

        if (building != null && city != null && model != null) {
            // Get all possible upgrades for this building
            val buildings = model.buildingList?.findByName(building.computeBaseIdentifier())
            // earlier upgrades should appear first
            buildings?.sortWith { lhs, rhs -> lhs.level.compareTo(rhs.level) }

            val upgradeCostResponse = Building.CostScale.create().forAccount(habitat?.playerAccount)
            val queue = habitat?.buildingQueue
            // If there are no queue entries for this building type, no cells are built and the
            // list stays empty.
            val upgrades = queue?.filterByBuildingType(building)
            upgradeInfo = upgrades

            if (upgrades != null && buildings != null) {
                for (nextBuilding in buildings) {
                    val upgradeModel = (view as AllBuildingUpgradesScreen?)?.createUpgradeModel(
                        modifiers,
                        nextBuilding,
                        building,
                        model,
                        city,
                        upgrades,
                        upgradeCostResponse,
                    )
                    // Models without a building are dropped, so every cell that is shown has a
                    // building.
                    if (upgradeModel?.building != null) {
                        containers.add(upgradeModel)
                    }
                }
            }
        }
        // The finished list is assigned in one step, so readers never see a list that is only half
        // built.
        buildCostContainers = containers
    }

    private fun showResources() {
        val session = city
        if (session != null) {
            (view as AllBuildingUpgradesScreen?)?.showCount(session.habitatList.buildingQueue.size())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view2 = null
    }

    /**
     * Calculates the building modifiers used for the upgrade costs and reloads the upgrades afterwards.
     */
    private fun initBuildingsModifiers() {
        val session = this.city
        val gameModel = this.model
        val habitat = this.habitat
        val schedulers = getSchedulers()
        // If the session is not a GameSession, null is passed in its place.
        val calculation = ModifierCalculationUtils.playerBuildingModifiers(schedulers, session as? GameSession, gameModel, habitat)
        // Clearing drops any earlier calculation before the new one is added, so only one result
        // can refill the modifiers.
        DisposableUtils.clear(disposables)
        disposables.add(
            calculation.observeOn(schedulers.main()).subscribe(
                { result ->
                    modifiers.clear()
                    modifiers.addAllFrom(result.buildingsModifierList)
                    reloadUpgrades()
                },
                { error ->
                    if (error != null) {
                        // Errors go to the view when one is attached; otherwise they are only
                        // logged.
                        if (view != null) {
                            (view as AllBuildingUpgradesScreen?)?.onFailure(error)
                        } else {
                            Logger.tag("AllBuildingUpgradesPresenter").e(error)
                        }
                    }
                },
            ),
        )
    }

    private fun requestUpgradeBuildings(
        category: Int,
        dictionary: String,
        successAction: ResultCallback<*>,
        failureAction: ResultCallback<*>?,
    ) {
        // A single upgrade is sent as a batch request with the "single" context.
        requestUpgradeBuildingsBatch(category, dictionary, "single", successAction, failureAction)
    }

    private fun requestUpgradeBuildingsBatch(
        category: Int,
        dictionary: String,
        batchContext: String,
        successAction: ResultCallback<*>,
        failureAction: ResultCallback<*>?,
    ) {
        val request = NetworkApi.batchHabitatBuildingUpgrade(category, dictionary, batchContext)
        // The request is sent with the factory stored by onResult.
        requestHandler.onNetworkRequest(rxNetHandlerFactory, request, successAction, failureAction)
    }

    companion object
}
