/*
 * Drives a building detail screen. showBuildingDialog stores the session, rules data and
 * identifier. loadData then fetches the habitat, the current and next building and the upgrade
 * queue through PlayerBuildingDetailedRequests, after which GemstoneExchangeUtils loads resources
 * and onDataLoaded gives the view a FabStateHolder state. The two floating actions call back into
 * requestUpgrade and requestFinishAll. Finishing all is a two-step exchange: a first batch request
 * returns a price, the view asks the player to confirm it, and a second request pays it. Every
 * completed purchase reloads through showProgress.
 */
package com.dorrefen.bk.ui.main.playerbuilding.abstraction

import app.callback2.Action
import app.callback2.ResultCallback
import app.model.collections.GameModel
import app.model.collections.GlobalBuildingList
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.PlayerBuildingUpgrade
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.ui.main.FabStateHolder
import com.dorrefen.bk.ui.main.gemstone.GemstoneExchangeUtils
import com.dorrefen.bk.ui.main.playerbuilding.NetworkPlayerBuildingRequestSender
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedRequests
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedRequests.UpgradeType
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingRequestSender
import com.dorrefen.bk.ui.main.playerbuilding.ValueMapBuilder
import com.dorrefen.bk.util.collections.ArrayUtils
import app.errors.SchedulerProvider
import rxutil.DisposableUtils
import org.greenrobot.eventbus.EventBus
import mvp.MvpView
import events.SoundEvent
import io.reactivex.disposables.CompositeDisposable
import app.support.StringIds
import app.log.Logger

/**
 * Subclasses supply clearViewState. The view is held as a nullable V, so any result that arrives
 * after onDestroyView reaches no view.
 */
abstract class AbstractPlayerBuildingDetailedPresenter<V : PlayerBuildingPresenter>(
    protected val mSchedulerProvider: SchedulerProvider,
) : PlayerBuildingView {
    /**
     * Request sender used for communication with the network.
     */
    private val requestSender: PlayerBuildingRequestSender =
        NetworkPlayerBuildingRequestSender()

    /**
     * Set by attachObserver and cleared by onDestroyView; every use goes through a safe call.
     */
    protected var view: V? = null
    protected var netHandlerFactory: RxNetHandlerFactory? = null
    protected var gameModel: GameModel? = null
    protected var defaultValues: DefaultValues? = null
    protected var session: Session? = null
    protected var player: Player2? = null
    protected var habitat: OwnedHabitat? = null
    /**
     * building and upgradeBuilding hold the current and next level from the last successful load;
     * upgradeBuilding stays null when the load yields no next level.
     */
    protected var building: GlobalBuilding? = null
    protected var upgradeBuilding: GlobalBuilding? = null

    protected var buildingLookup: GlobalBuildingList? = null
    /**
     * Upgrade queue from the last load. Its order ids feed requestFinishAll and the queue flag of
     * the action state.
     */
    protected var upgradeData: PlayerBuildingUpgradeList? = null
    protected var upgradeInfo: HabitatBuilding? = null
    protected var queueSize: Int = 0

    protected var actionBarState: FabStateHolder? = null
    /**
     * One composite per dialog: showBuildingDialog disposes the old one and creates a new one, and
     * loadData only clears it so it keeps taking new subscriptions.
     */
    protected var subscriptions: CompositeDisposable? = null

    /**
     * Identifies the building for which the details are to be shown.
     */
    protected var identifier: String? = null

    /**
     * Wrapper for building detailed data requests.
     */
    protected var requests: PlayerBuildingDetailedRequests? = null

    protected var gemstoneExchangeUtils: GemstoneExchangeUtils? = null

    /**
     * True only if every cost of the next level is covered. With no next level or no cost map the
     * result is false.
     */
    private val hasEnoughResources: Boolean
        get() {
            if (upgradeBuilding == null) {
                return false
            }
            val costs = upgradeBuilding!!.buildResourceDictionary
            val resources = GameSession2.getInstance().gameState.resources
            val mainResources =
                habitat?.resources ?: HabitatResourceMap()

            // A cost whose id is not in the game state's resource list leaves this flag unchanged.
            // If such a cost comes first, the flag stays false and the loop stops.
            var hasEnoughResources = false
            if (costs != null) {
                for (i in 0 until costs.size()) {
                    val resourceId = costs.keyAt(i)
                    val resource = resources.findById(resourceId)
                    val required = costs.valueAt(i)

                    if (resource != null) {
                        val owned = mainResources.getResource(resourceId)
                        // resource 7 and resources missing from the habitat are paid from the player's amount
                        hasEnoughResources = if (resource.id != 7 && owned != null) {
                            // Example: a cost of 100 against 150 owned in the habitat gives true,
                            // and the loop goes on to the next cost.
                            required <= owned.amount
                        } else {
                            required <= (player?.gold ?: 0)
                        }
                    }

                    // Stops at the first cost that cannot be paid, so a later cost cannot set the
                    // flag back to true.
                    if (!hasEnoughResources) break
                }
            }
            return hasEnoughResources
        }

    override fun attachObserver(view: MvpView) {
        @Suppress("UNCHECKED_CAST")
        this.view = view as V
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        // Must run before showBuildingDialog, because the requests wrapper is built only when a
        // factory is present.
        this.netHandlerFactory = rxNetHandlerFactory
    }

    override fun showRequestResult(buildingUpgrade: PlayerBuildingUpgrade) {
        val session = session
        val player = player
        val habitat = habitat
        val buildingLookup = buildingLookup
        // Missing any of these skips the dialog entirely. habitat is only filled in by a
        // successful load.
        if (session == null || player == null || habitat == null || buildingLookup == null) {
            return
        }

        requests?.showUpgradeDialog(session, player, habitat, buildingLookup, buildingUpgrade,
                { type ->
                    SoundManager.playBuyGold()
                    // showProgress reloads all data, so the screen reflects the purchase once the
                    // new response arrives.
                    showProgress()
                    if (type == UpgradeType.FINISH) {
                        session.database.refreshItems(buildingUpgrade.orderId)
                    }
                },
                { data ->
                    val type = data.type
                    val upgrade = data.buildingUpgrade
                    val gold = data.playerGoldAmount
                    val requiredGold = data.requiredGoldAmount
                    val action = data.action

                    val premiumPopupsNew = defaultValues?.featurePremiumPopupsNew == true

                    // SPEED_UP goes to requestBuild and every other type goes to requestUpgrade,
                    // each with the same gold and premium-popup arguments.
                    if (type == UpgradeType.SPEED_UP) {
                        view?.requestBuild(upgrade, gold, requiredGold, premiumPopupsNew, action)
                    } else {
                        view?.requestUpgrade(upgrade, gold, requiredGold, premiumPopupsNew, action)
                    }
                })
    }

    override fun showProgress() {
        loadData()
    }

    override fun showBuildingInfo(session: Session) {
        this.session = session
        showProgress()
    }

    override fun showBuildingDialog(identifier: String, worldGameRulesCenter: GameSession2, session: Session) {
        // Cancels loads still running from a previous dialog before the state below is replaced.
        DisposableUtils.dispose(subscriptions)
        subscriptions = CompositeDisposable()

        // Without a factory, the requests wrapper from an earlier dialog, or null, stays in place;
        // with null, loadData returns without loading.
        netHandlerFactory?.let {
            requests = PlayerBuildingDetailedRequests(it)
        }

        this.identifier = identifier
        gameModel = worldGameRulesCenter.gameState
        defaultValues = worldGameRulesCenter.defaultValues
        this.session = session
        // A disconnected session gets a fresh Player2 instead of the session's player.
        this.player = if (session.isConnected) session.player else Player2()

        buildingLookup = worldGameRulesCenter.gameState.globalBuildings.filterByIdentifierContains(identifier)

        // The floating button calls back into this presenter, and updateView later chooses its
        // state.
        actionBarState = FabStateHolder(
            startAction = Action { requestUpgrade() },
            finishAction = Action { requestFinishAll() },
        )
        // showProgress starts the network load, and refreshView then posts the building's sound
        // event.
        showProgress()
        refreshView()
    }

    override fun onDestroyView() {
        DisposableUtils.dispose(subscriptions)
        view = null
        gemstoneExchangeUtils = null
    }

    override fun refreshView() {
        val buildingIdentifier = identifier ?: return
        // The building type comes from the processed identifier string. An unknown key gives a
        // null type, and the event then carries a null sound.
        val type = AbstractUpgradableBuildingModelObject.BuildingType.fromKey(
            ResourceManager.getInstance().getProcessedString(buildingIdentifier))
        EventBus.getDefault().post(SoundEvent(1, null, type?.soundIdentifier))
    }

    /**
     * String id of the building's description, looked up like its name (by the building's base
     * key); the fallback text when there is none.
     */
    protected fun getDescriptionId(building: GlobalBuilding): Int =
        ResourceManager.getInstance().getStringIdOrDefault(
            "bk_server_global_building_" + building.baseKey + "_description", StringIds.FALLBACK_TEXT)

    /**
     * Always returns four keys. With a null habitat or no matching building, a key maps to null.
     */
    fun buildGoToMap(targetHabitat: OwnedHabitat?): Map<String, Building?> {
        val buildings = targetHabitat?.buildings
        val goToMap: MutableMap<String, Building?> = HashMap()
        goToMap["GoToKeep"] = buildings?.findBuildingByOrder(gameModel, 1)
        goToMap["GoToArsenal"] = buildings?.findBuildingByOrder(gameModel, 2)
        goToMap["GoToLibrary"] = buildings?.findBuildingByOrder(gameModel, 4)
        goToMap["GoToFarm"] = buildings?.findBuildingByOrder(gameModel, 7)

        return goToMap
    }

    private fun requestUpgrade() {
        if (requests == null ||
            gameModel == null ||
            session == null ||
            defaultValues == null ||
            habitat == null) {
            return
        }

        // Only upgradeBuilding and view may be null here; the other values were checked just
        // above. showProgress runs as the completion callback to reload.
        requests?.startUpgrade(gameModel!!, session!!, defaultValues!!, habitat!!, upgradeBuilding, view) { this.showProgress() }
    }

    private fun requestFinishAll() {
        if (habitat == null) {
            return
        }

        val ids = upgradeIds
        val requestName = "finish"

        // One batch "finish" body covering every queued order id for this habitat.
        val requestBody = ValueMapBuilder().setValues(requestName, ids, habitat!!.id2).describe()

        // Sent with gold -1. Its response carries the payment amount that handlePaymentResponse
        // shows to the player.
        sendRequest(-1, requestBody!!, "batch") { handlePaymentResponse(requestBody, ids, it) }
    }

    private val hasUpgradingBuilding: Boolean
        get() = upgradeBuilding != null

    /**
     * False only when a list is loaded and empty. A null list counts as a queue.
     */
    private val hasUpgradeQueue: Boolean
        get() = !(upgradeData != null && upgradeData!!.isEmpty())

    private val upgradeIds: IntArray
        get() {
            val upgrades = upgradeData ?: return IntArray(0)

            val ids = IntArray(upgrades.size())

            for (i in 0 until upgrades.size()) {
                val upgrade = upgrades[i]
                val id = upgrade.orderId
                if (id != null) {
                    // Entries with a null order id leave 0 at their index, so the array always
                    // matches the list size.
                    ids[i] = id.toInt()
                }
            }
            return ids
        }

    /**
     * Make network request and handle retrieved data.
     */
    private fun loadData() {
        // Drops subscriptions from an earlier load while keeping the composite usable for the new
        // one.
        DisposableUtils.clear(subscriptions)

        val requests = requests ?: return
        val session = session ?: return
        val gameModel = gameModel ?: return
        val subscriptions = subscriptions ?: return

        val observable = requests
            .createUpdateObservable(mSchedulerProvider, session, gameModel, identifier, view)
            .subscribeOn(mSchedulerProvider.firstWidget())
        // Stores the loaded state first, then asks GemstoneExchangeUtils for resources. Both of
        // its callbacks end in onDataLoaded, so the view updates whether that second step succeeds
        // or fails.
        val onSuccess: (PlayerBuildingDetailedRequests.UpdateBuildingData) -> Unit = { data ->
            habitat = data.habitat
            building = data.currentBuilding
            upgradeBuilding = data.nextBuilding
            upgradeData = data.allPlayerBuildingUpgradeList
            upgradeInfo = data.buildCostContainer
            queueSize = data.resourceAmount

            gemstoneExchangeUtils = GemstoneExchangeUtils(session, gameModel, subscriptions, mSchedulerProvider, { onDataLoaded() }) { onDataLoaded() }
            gemstoneExchangeUtils?.requestResources()
        }

        // Errors go to the view while one is attached; otherwise they are only logged.
        val onError: (Throwable) -> Unit = { throwable ->
            if (view != null) {
                view!!.onFailure(throwable)
            } else {
                Logger("AbstractPlayerBuildingDetailedPresenter").e(throwable)
            }
        }

        subscriptions.add(observable.subscribe(onSuccess, onError))
    }

    /**
     * Resets the subclass's view state only while a view is attached, then recomputes the action
     * state from the freshly loaded fields.
     */
    private fun onDataLoaded() {
        if (view != null) {
            clearViewState()
        }

        updateView()
    }

    protected abstract fun clearViewState()

    /**
     * Refresh the view dynamically.
     */
    private fun updateView() {
        // Nothing happens before showBuildingDialog has created the state holder.
        actionBarState?.let {
            view?.setListener(
                it.createState(hasEnoughResources, hasUpgradingBuilding, hasUpgradeQueue))
        }
    }

    /**
     * Process payment options response.
     */
    private fun handlePaymentResponse(requestBody: String?, upgradeIds: IntArray, data: BkServerResponse?) {
        val player = player
        // With no request information or no player, no prompt is shown. A missing payment amount
        // becomes a price of 0.
        if (data?.requestInformation != null && player != null) {
            val finalPrice = data.requestInformation?.paymentAmount ?: 0

            // The player's gold and the price go to the view. Only its confirm callback sends the
            // paid request, with the price from this response.
            view?.requestDowngrade(player.gold, finalPrice, defaultValues?.featurePremiumPopupsNew == true) { sendPaidFinishRequest(finalPrice, requestBody, upgradeIds) }
        }
    }

    /**
     * Send actual request for paid finish.
     */
    private fun sendPaidFinishRequest(finalPrice: Int, requestBody: String?, upgradesIds: IntArray) {
        // Uses the same batch body as the first request, now sent with the confirmed price instead
        // of -1.
        sendRequest(finalPrice, requestBody!!, "batch") { onFinishAllResponse(upgradesIds, it) }
    }

    private fun sendRequest(gold: Int, requestBody: String, requestId: String, callback: ResultCallback<BkServerResponse>) {
        // The factory may be null here if onResult has not yet run; the sender receives it as it
        // is.
        requestSender.sendBuildingRequest(netHandlerFactory, gold, requestBody, requestId, callback)
    }

    /**
     * Process finish response
     * - refresh upgrade list.
     */
    private fun onFinishAllResponse(upgradesIds: IntArray, response: BkServerResponse?) {
        SoundManager.playBuyGold()
        showProgress()

        // Ids are converted to strings for the database refresh, which includes any 0 placeholders
        // from upgradeIds.
        session?.database?.refreshItems(*ArrayUtils.toStringArray(upgradesIds))
    }

    /**
     * Holds three Int resource ids and a goTo tag string.
     */
    data class DropChance(val iconRes: Int, val titleRes: Int, val subtitleRes: Int, val goToTag: String)

    companion object {
    }
}
