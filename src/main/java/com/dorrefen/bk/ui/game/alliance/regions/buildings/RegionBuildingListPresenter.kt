/*
 * Loads a region's building list and sends the user's building orders for it to the server.
 * showBuildingCost reads the region, alliance, session and game model and then calls _updateView,
 * which fetches the alliance resources and pushes the region's upgrades, building keys and
 * resources to the attached select view. Starting a building, finishing or speeding up one
 * upgrade, and finishing all upgrades each build a one-action batch string and send it through
 * executeBatch with silver -1. When the reply carries request information, a prompt is shown whose
 * confirm callback resends the same batch with the quoted payment amount. Every confirmed resend
 * reloads the view through _updateView.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings

import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.BuildingKeyList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkRegionInfo
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.castle.RxRequestHelper
import com.dorrefen.bk.ext.ResourceManager
import app.model.collections.GameModel
import app.errors.SchedulerProvider
import app.net.parse.RxNetHandlerFactory
import app.net.parse.ActionDictionaryBuilder
import app.support.StringIds
import rxutil.DisposableUtils
import io.reactivex.disposables.CompositeDisposable
import app.callback2.Action
import app.callback2.ResultCallback
import mvp.MvpView

/**
 * Holds the session, game model and alliance as lateinit fields, so showBuildingCost must run
 * before any method that reads them.
 */
internal class RegionBuildingListPresenter(private val schedulerProvider: SchedulerProvider) :
    RegionBuildingsView {

    private lateinit var _gameModel: GameModel
    private lateinit var _session: Session
    private lateinit var alliance: OwnAlliance

    /**
     * Stays null until showBuildingCost finds a region with the context id; while it is null,
     * showBuilding only reports, and refresh and showUpgrade do nothing.
     */
    private var regionInfo: BkRegionInfo? = null
    private var selectView: RegionBuildingsSelectView? = null
    /**
     * Null until showBuildingCost creates it; until then the safe call in _updateView skips adding
     * the subscription.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * Set only through onResult and handed unchanged to rxRequestHelper on every request.
     */
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null

    private val rxRequestHelper = RxRequestHelper()
    private var resourceMap = HabitatResourceMap()
    private var regionBuildingUpgrades = RegionBuildingUpgradeList(0)
    /**
     * A no-op until _updateView asks the view to create one; it is passed as the second callback
     * to every payment prompt.
     */
    private var pendingAction: Action = Action { }

    private val selectBuilding: RegionBuildingsSelectView?
        get() = this.selectView

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    /**
     * Judges the building against the upgrades and resources cached by the last _updateView, not
     * against fresh server data.
     */
    override fun showBuilding(building: RegionBuilding) {
        val newStart = building.findUpgradeTarget(regionBuildingUpgrades)
        val canStart = building.isBuildable(regionBuildingUpgrades, resourceMap)
        val info = regionInfo

        // The building is started only when it is buildable, has an upgrade target and a region is
        // loaded; otherwise the view gets the cannot-start message.
        if (canStart && newStart != null && info != null) {
            startBuilding(newStart, info)
        } else {
            val selectBuilding = selectBuilding
            if (selectBuilding != null) {
                selectBuilding.selectBuilding(StringIds.cannotStartBuilding)
            }
        }
    }

    /**
     * The batch holds one "start" action keyed by the region id, with the building id passed as a
     * string.
     */
    private fun startBuilding(rb: RegionBuilding, regionInfo: BkRegionInfo) {
        val batch = ActionDictionaryBuilder()
            .addAction(regionInfo.id, "start", rb.id.toString())
            .build()

        // The first attempt always sends silver -1; onStartResponse then decides from the reply
        // whether to ask for payment.
        executeBatch(-1, batch!!) { response ->
            onStartResponse(
                this,
                batch,
                response
            )
        }
    }

    /**
     * Every batch goes out in "single" mode, and any error goes to onRequestError instead of the
     * callback.
     */
    private fun executeBatch(silver: Int, batch: String, callback: ResultCallback<BkServerResponse>) {
        val action = NetworkApi.batchRegionBuildingUpgrade(silver, batch, "single")
        rxRequestHelper.onNetworkRequest(rxNetHandlerFactory, action, callback) { onRequestError(it as Throwable) }
    }

    /**
     * After the view reports the error, the list is reloaded from the current alliance data.
     */
    private fun onRequestError(err: Throwable) {
        selectView?.onError(err)
        _updateView()
    }

    /**
     * Sends one "finish" action listing every cached upgrade's order id; with orders a, b and c
     * cached, the action carries a, b, c in that order.
     */
    override fun refresh() {
        val info = regionInfo
        val regionView = selectView
        if (regionView != null && info != null) {
            val batch = ActionDictionaryBuilder()
                .addAction(info.id, "finish", *collectUpgradeIds())
                .build()
            executeBatch(-1, batch!!) { response ->
                onFinishAllResponse(
                    regionView,
                    this,
                    batch,
                    response
                )
            }
        }
    }

    override fun showUpgrade(regionBuildingUpgrade: RegionBuildingUpgrade) {
        val regionView = selectView
        val info = regionInfo
        if (regionView != null && info != null) {
            val rbId = regionBuildingUpgrade.orderId

            // Tests the upgrade against the alliance's full region building list, or an empty list
            // when it has none: true picks "finish", false picks "speedup".
            val action =
                if (regionBuildingUpgrade.canBeUpgraded(alliance.regionBuildings ?: RegionBuildingUpgradeList(0))) {
                    "finish"
                } else {
                    "speedup"
                }

            val batchName = ActionDictionaryBuilder()
                .addAction(info.id, action, rbId)
                .build()

            executeBatch(-1, batchName!!) { response ->
                onUpgradeResponse(
                    regionBuildingUpgrade,
                    this,
                    batchName,
                    action,
                    regionView,
                    response
                )
            }
        }
    }

    /**
     * Clears the previous subscription before adding a new one, so only the latest resource fetch
     * updates the cached fields. The fetch is skipped when no region or building array is loaded,
     * but the view is still refreshed.
     */
    fun _updateView() {
        val regionInfo = regionInfo
        val regionBuildingArray = regionInfo?.regionBuildingArray
        if (regionInfo != null && regionBuildingArray != null) {
            DisposableUtils.clear(disposable)
            disposable?.add(
                AllianceBuildingUtils.getAllianceResourceList(
                    _session,
                    _gameModel,
                    schedulerProvider
                )
                    .observeOn(schedulerProvider.mainThread())
                    .subscribe({ resources ->
                        resourceMap = resources!!
                        // Keeps only the alliance upgrades that filterByLevel matches for this
                        // region id, and falls back to an empty list.
                        regionBuildingUpgrades = alliance.regionBuildings?.filterByLevel(regionInfo.id)
                            ?: RegionBuildingUpgradeList()

                        // Rebuilt on every load from whether the fresh resources allow a treasury
                        // upgrade, so the prompts get a current action.
                        selectView?.let { view ->
                            pendingAction = view.createAction(
                                AllianceBuildingUtils.canUpgradeTreasury(resourceMap, _session.player)
                            )
                        }

                        selectView?.run {
                            showUpgradeDialog(
                                regionBuildingUpgrades,
                                BuildingKeyList(regionBuildingArray),
                                _session.isPremium,
                                resourceMap
                            )
                        }
                    }) { err -> selectView?.onError(err) }
            )
        }

        // Runs whether or not a fetch was started.
        selectBuilding?.refresh()
    }

    /**
     * Disposes pending loads and drops the view; handlers that reach the view through
     * selectBuilding then do nothing.
     */
    override fun onDestroyView() {
        DisposableUtils.dispose(disposable)
        this.selectView = null
    }

    /**
     * Returns the order ids in list order; an empty upgrade list gives an empty array.
     */
    private fun collectUpgradeIds(): Array<String> {
        val count = regionBuildingUpgrades.size()
        return Array(count) { idx ->
            regionBuildingUpgrades.get(idx).orderId
        }
    }

    override fun showBuildingCost(session: Session, gameModel: GameModel, contextId: Int) {
        // find yields null when no region info matches contextId.
        this.regionInfo = session.database.regionInfos.find { it.id == contextId }

        this.alliance = session.player.alliance2
        this._session = session
        this._gameModel = gameModel

        // The old container is disposed and replaced, because a disposed CompositeDisposable
        // disposes anything added to it afterwards.
        DisposableUtils.dispose(disposable)
        disposable = CompositeDisposable()

        _updateView()
    }

    override fun attachObserver(view: MvpView) {
        // The cast throws when the view is not a RegionBuildingsSelectView.
        setSelectView(view as RegionBuildingsSelectView)
    }

    fun setSelectView(regionBuildingsView: RegionBuildingsSelectView) {
        selectView = regionBuildingsView
    }

    /**
     * The response handlers take the presenter as a parameter and reach its private state through
     * it.
     */
    companion object {
        private fun onStartResponse(
            presenter: RegionBuildingListPresenter,
            batch: String,
            response: BkServerResponse
        ) {
            val request = response.requestInformation

            // Non-null request information carries the payment amount. Without it the start went
            // through, so the view is reloaded and may be told so.
            if (request != null) {
                presenter.selectBuilding?.let { view ->
                    val paymentAmount = request.paymentAmount

                    val confirmCallback = Action {
                        confirmStart(presenter, paymentAmount, batch)
                    }

                    val castleUi = view.castleListener
                    if (castleUi != null) {
                        // Reads resource 7 from the cached map, or 0 when the map lacks it.
                        val paymentGoodsCount =
                            presenter.resourceMap.getResource(7)?.amount ?: 0

                        castleUi.showTreasuryDepositPrompt(
                            paymentGoodsCount,
                            paymentAmount,
                            confirmCallback,
                            presenter.pendingAction
                        )
                    }
                }
            } else {
                presenter._updateView()
                // The started message shows only while the preference is true, and an unset
                // preference counts as true.
                if (ResourceManager.getInstance().getDefaultPreferences().getBoolean("areActionFeedbackEnabled", true)) {
                    presenter.selectBuilding?.selectBuilding(StringIds.buildingStarted)
                }
            }
        }

        /**
         * Resends the identical batch with the quoted payment amount as silver instead of -1.
         */
        private fun confirmStart(presenter: RegionBuildingListPresenter, silver: Int, batch: String) {
            presenter.executeBatch(silver, batch) { response ->
                onStartConfirmed(
                    presenter,
                    response
                )
            }
        }

        /**
         * Reloads no matter what the response contains.
         */
        private fun onStartConfirmed( presenter: RegionBuildingListPresenter, response: BkServerResponse) {
            presenter._updateView()
        }

        private fun onUpgradeResponse(
            regionBuildingUpgrade: RegionBuildingUpgrade,
            presenter: RegionBuildingListPresenter,
            batch: String,
            action: String,
            regionView: RegionBuildingsSelectView,
            response: BkServerResponse
        ) {
            val request = response.requestInformation
            // Without request information no prompt is shown and nothing is reloaded.
            if (request != null) {
                val paymentAmount = request.paymentAmount

                val confirmCallback =
                    Action { confirmUpgrade(presenter, paymentAmount, batch) }

                val rb = regionBuildingUpgrade.building
                if (rb != null) {
                    // Both branches make the same prompt call with the same arguments.
                    if (action == "speedup") {
                        val castleUi =
                            regionView.castleListener
                        castleUi.showRegionBuildingConfirm(
                            rb, presenter.resourceMap.getResource(7)?.amount
                                ?: 0,
                            paymentAmount,
                            confirmCallback,
                            presenter.pendingAction
                        )
                    } else if (action == "finish") {
                        val castleUi =
                            regionView.castleListener
                        castleUi.showRegionBuildingConfirm(
                            rb, presenter.resourceMap.getResource(7)?.amount
                                ?: 0, paymentAmount, confirmCallback, presenter.pendingAction
                        )
                    }
                }
            }
        }

        /**
         * Like confirmStart, it resends the upgrade batch with the payment amount as silver.
         */
        private fun confirmUpgrade(presenter: RegionBuildingListPresenter, silver: Int, batch: String) {
            presenter.executeBatch(silver, batch) { response ->
                onUpgradeConfirmed(
                    presenter,
                    response
                )
            }
        }

        /**
         * Reloads no matter what the response contains.
         */
        private fun onUpgradeConfirmed( presenter: RegionBuildingListPresenter, response: BkServerResponse) {
            presenter._updateView()
        }

        private fun onFinishAllResponse(
            regionView: RegionBuildingsSelectView,
            presenter: RegionBuildingListPresenter,
            batch: String,
            response: BkServerResponse
        ) {
            val request = response.requestInformation
            // Only a reply with request information opens the prompt; the batch string is passed
            // to it as well.
            if (request != null) {
                val paymentAmount = request.paymentAmount

                val confirmCallback =
                    Action { confirmFinishAll(presenter, paymentAmount, batch) }

                val castleUi = regionView.castleListener
                val paymentGoodsCount =
                    presenter.resourceMap.getResource(7)?.amount ?: 0
                castleUi.showGoldDepositRequired(
                    paymentGoodsCount,
                    paymentAmount,
                    batch,
                    confirmCallback,
                    presenter.pendingAction
                )
            }
        }

        /**
         * Resends the whole finish-all batch with the quoted amount as silver.
         */
        private fun confirmFinishAll(presenter: RegionBuildingListPresenter, silver: Int, batch: String) {
            presenter.executeBatch(silver, batch) { response ->
                onFinishAllConfirmed(
                    presenter,
                    response
                )
            }
        }

        /**
         * Reloads no matter what the response contains.
         */
        private fun onFinishAllConfirmed( presenter: RegionBuildingListPresenter, response: BkServerResponse) {
            presenter._updateView()
        }
    }
}
