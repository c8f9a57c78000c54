/*
 * Sends region-building actions (start, finish, speedup and batched finish) to the server, and
 * handles the case where the server answers with a payment amount. Each public entry point builds
 * an action URL with ActionDictionaryBuilder for a region found in session.database.regionInfos.
 * It passes that URL to sendRequest with a deposit amount of -1. When the response carries
 * requestInformation, the matching handler opens a dialog through the listener's castleListener,
 * offering the caller's makeDepositAction and a retry that resends the same URL with
 * requestInformation.paymentAmount. Retries call successAction for any successful response without
 * looking at it, and network failures go straight to failureAction.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.castle.CastleBaseView
import com.dorrefen.bk.ui.game.castle.RxRequestHelper
import app.net.parse.ActionDictionaryBuilder
import app.net.parse.RxNetHandlerFactory
import app.support.StringIds

/**
 * Region data is read from the shared session, and requests go out through handlers made by
 * rxNetHandlerFactory; requestHandler is the only state kept between calls.
 */
class RegionBuildingRequests(
    private val rxNetHandlerFactory: RxNetHandlerFactory,
    private val session: Session,
) {
    /**
     * One helper per instance: every request of this class, first attempts and retries alike, goes
     * through it.
     */
    private val requestHandler = RxRequestHelper()

    private fun sendRequest(
        depositAmount: Int,
        url: String,
        mode: String,
        successCallback: ResultCallback<BkServerResponse>,
        failureCallback: ResultCallback<in Throwable>
    ) {
        // All actions share one NetworkApi call, so depositAmount, url and mode ("single" or
        // "batch") are what set them apart in the request.
        requestHandler.onNetworkRequest(
            rxNetHandlerFactory,
            NetworkApi.batchRegionBuildingUpgrade(depositAmount, url, mode),
            successCallback,
            failureCallback
        )
    }

    /**
     * Finishes several upgrades of one region in a single request. It returns without sending
     * anything if regionId has no entry in regionInfos or the listener is null, so neither
     * callback runs in those cases.
     */
    fun finishUpgradesBatch(
        listener: FeedbackListener?,
        allianceResourceList: HabitatResourceMap,
        upgradesIds: Array<out String?>,
        regionId: Int,
        successAction: Action,
        failureAction: ResultCallback<in Throwable>,
        makeDepositAction: Action
    ) {
        val regionInfo = session.database.regionInfos.find { it.id == regionId }
        regionInfo ?: return
        listener ?: return

        // All upgrade ids are added under one "finish" action for the region, so ids ["a", "b"]
        // yield one URL holding both. The same URL is reused unchanged on retry.
        val batchUrl: String = ActionDictionaryBuilder()
            .addAction(regionInfo.id, "finish", *upgradesIds)
            .build()

        // Mode "batch" is used here and again in retryBatchDeposit, so the retry is sent the same
        // way as the first attempt.
        sendRequest(
            -1, url = batchUrl, mode = "batch",
            successCallback = ResultCallback { bkServerResponse ->
                handleBatchFinishResponse(
                    listener,
                    allianceResourceList,
                    batchUrl,
                    makeDepositAction,
                    failureAction,
                    successAction,
                    bkServerResponse
                )
            },
            failureCallback = failureAction
        )
    }

    /**
     * Turns a payment request from the server into the gold deposit dialog; the retry it offers
     * resends batchUrl with the amount the server asked for.
     */
    private fun handleBatchFinishResponse(
        listener: FeedbackListener,
        allianceResourceList: HabitatResourceMap,
        batchUrl: String,
        makeDepositAction: Action,
        failureAction: ResultCallback<in Throwable>,
        successAction: Action,
        bkServerResponse: BkServerResponse,
    ) {
        val requestInformation = bkServerResponse.requestInformation
        if (requestInformation != null) {
            val presentResourceSum = requestInformation.paymentAmount
            // The action captures presentResourceSum now, so pressing retry later sends exactly
            // the amount from this response, not a fresh value.
            val retryAction = Action {
                retryBatchDeposit(
                    presentResourceSum,
                    batchUrl,
                    failureAction,
                    successAction
                )
            }
            // The stored amount of resource 7 in the alliance map is passed to the dialog; a
            // missing entry is passed as 0.
            val resource =
                allianceResourceList.getResource(7)
            val deposit = resource?.storedAmount ?: 0
            listener.castleListener.showGoldDepositRequired(
                deposit,
                presentResourceSum,
                batchUrl,
                retryAction,
                makeDepositAction
            )
        }
    }

    /**
     * Repeats the batch request with the payment amount returned by the server.
     * @param paymentAmount the amount needed for finishing the upgrades.
     * @param url the url which should be executed on a call of this function.
     * @param failureAction the action which should be called when the request fails.
     * @param successAction the action which should be called when the request is successful.
     */
    private fun retryBatchDeposit(
        paymentAmount: Int,
        url: String,
        failureAction: ResultCallback<in Throwable>,
        successAction: Action
    ) {
        // Unlike the first attempt, the deposit argument is the server's payment amount instead of
        // -1.
        sendRequest(
            paymentAmount, url, mode = "batch",
            successCallback = { bkServerResponse ->
                notifyBatchDepositSuccess(successAction, bkServerResponse)
            },
            failureCallback = failureAction
        )
    }

    /**
     * The response is ignored: any successful retry reports success, and no further dialog opens
     * even if the response asks for payment again.
     */
    private fun notifyBatchDepositSuccess(
        successAction: Action,
        bkServerResponse: BkServerResponse
    ) {
        successAction.call()
    }

    /**
     * Follows the same flow as handleFinishResponse, but its retry resends the speedup URL rather
     * than the finish URL.
     */
    private fun handleSpeedupResponse(
        regionBuildingUpgrade: RegionBuildingUpgrade, speedupUrl: String,
        failureAction: ResultCallback<in Throwable>, successAction: Action,
        listener: FeedbackListener,
        allianceResourceList: HabitatResourceMap,
        makeDepositAction: Action,
        bkServerResponse: BkServerResponse
    ) {
        val requestInformation = bkServerResponse.requestInformation
        if (requestInformation != null) {
            val presentResourceSum = requestInformation.paymentAmount
            val retryAction = Action {
                retrySingleSpeedup(
                    presentResourceSum, speedupUrl,
                    failureAction, successAction
                )
            }
            // The confirm dialog takes the building object, so it is shown only when the upgrade
            // has one attached.
            val building = regionBuildingUpgrade.building
            if (building != null) {
                val resource =
                    allianceResourceList.getResource(7)
                listener.castleListener.showRegionBuildingConfirm(
                    building,
                    resource?.storedAmount ?: 0,
                    presentResourceSum,
                    retryAction,
                    makeDepositAction
                )
            }
        }
    }

    /**
     * Repeats the speedup request with the payment amount returned by the server.
     * @param paymentAmount the amount needed for speeding up.
     * @param url the url which should be executed on a call of this function.
     * @param failureAction the action which should be called when the request fails.
     * @param successAction the action which should be called when the request is successful.
     */
    private fun retrySingleSpeedup(
        paymentAmount: Int,
        url: String,
        failureAction: ResultCallback<in Throwable>,
        successAction: Action
    ) {
        // Retries in "single" mode with the server-given amount; the URL still holds the "speedup"
        // action built in upgradeBuilding.
        sendRequest(
            paymentAmount, url,
            mode = "single",
            successCallback = { bkServerResponse ->
                notifySpeedupSuccess(successAction, bkServerResponse)
            },
            failureCallback = failureAction
        )
    }

    /**
     * Like the other notify methods, it ignores the response and reports success through
     * successAction.
     */
    private fun notifySpeedupSuccess(
        successAction: Action,
        bkServerResponse: BkServerResponse
    ) {
        successAction.call()
    }

    /**
     * Handles the response of a single "finish" request; the retry resends finishUrl with
     * neededResourceSum.
     */
    private fun handleFinishResponse(
        regionBuildingUpgrade: RegionBuildingUpgrade, finishUrl: String,
        failureAction: ResultCallback<in Throwable>, successAction: Action,
        listener: FeedbackListener,
        allianceResourceList: HabitatResourceMap,
        makeDepositAction: Action,
        bkServerResponse: BkServerResponse
    ) {
        val requestInformation = bkServerResponse.requestInformation
        if (requestInformation != null) {
            val neededResourceSum = requestInformation.paymentAmount
            val retryAction = Action {
                retrySingleFinish(
                    neededResourceSum,
                    finishUrl, failureAction, successAction
                )
            }
            val building = regionBuildingUpgrade.building

            if (building != null) {
                val resource =
                    allianceResourceList.getResource(7)
                listener.castleListener.showRegionBuildingConfirm(
                    building,
                    resource?.storedAmount ?: 0,
                    neededResourceSum,
                    retryAction,
                    makeDepositAction
                )
            }
        }
    }

    /**
     * Repeats the finish request with the payment amount returned by the server.
     * @param paymentAmount the amount needed for finishing.
     * @param url the url which should be executed on a call of this function.
     * @param failureAction the action which should be called when the request fails.
     * @param successAction the action which should be called when the request is successful.
     */
    private fun retrySingleFinish(
        paymentAmount: Int,
        url: String,
        failureAction: ResultCallback<in Throwable>,
        successAction: Action
    ) {
        // The mode is passed by position here, so it must stay the third parameter of sendRequest.
        sendRequest(
            paymentAmount, url,
            "single",
            successCallback = { bkServerResponse ->
                notifyFinishSuccess(successAction, bkServerResponse)
            },
            failureCallback = failureAction
        )
    }

    /**
     * Reports success for a finish retry without reading the response.
     */
    private fun notifyFinishSuccess(
        successAction: Action,
        bkServerResponse: BkServerResponse
    ) {
        successAction.call()
    }

    /**
     * Chooses between finishing and speeding up one upgrade. It returns early, sending nothing,
     * when no region matches or the listener is null.
     */
    fun upgradeBuilding(
        listener: FeedbackListener?,
        regionBuildingUpgrade: RegionBuildingUpgrade,
        alliance: OwnAlliance,
        allianceResourceList: HabitatResourceMap,
        successAction: Action,
        failureAction: ResultCallback<in Throwable>,
        makeDepositAction: Action
    ) {
        // The region is matched against the upgrade's buildingId; this method takes no separate
        // region id.
        val regionInfo =
            session.database.regionInfos.find { it.id == regionBuildingUpgrade.buildingId }
        regionInfo ?: return
        listener ?: return
        val upgradeId = regionBuildingUpgrade.orderId
        // A null regionBuildings list is replaced by an empty one, so canBeUpgraded always gets a
        // list. True leads to a "finish" request and false to a "speedup" request.
        if (regionBuildingUpgrade.canBeUpgraded(
                alliance.regionBuildings ?: RegionBuildingUpgradeList()
            )
        ) {
            // The upgrade's orderId, not its buildingId, identifies the upgrade inside the action.
            val finishUrl = ActionDictionaryBuilder()
                .addAction(regionInfo.id, "finish", upgradeId)
                .build()
            sendRequest(
                -1,
                url = finishUrl,
                mode = "single",
                successCallback = { bkServerResponse ->
                    handleFinishResponse(
                        regionBuildingUpgrade, finishUrl,
                        failureAction, successAction,
                        listener,
                        allianceResourceList,
                        makeDepositAction,
                        bkServerResponse
                    )
                },
                failureCallback = failureAction
            )
        } else {
            // The same orderId is sent under "speedup", and speedupUrl is kept for the retry in
            // handleSpeedupResponse.
            val speedupUrl = ActionDictionaryBuilder()
                .addAction(regionInfo.id, "speedup", upgradeId)
                .build()
            sendRequest(
                -1,
                url = speedupUrl,
                mode = "single",
                successCallback = { bkServerResponse ->
                    handleSpeedupResponse(
                        regionBuildingUpgrade, speedupUrl,
                        failureAction, successAction,
                        listener,
                        allianceResourceList,
                        makeDepositAction,
                        bkServerResponse
                    )
                },
                failureCallback = failureAction
            )
        }
    }

    /**
     * Requests the start of a building upgrade.
     * Presents a deposit dialog if the server asks for a payment.
     * Reports success otherwise.
     *
     * @param successAction the action which will be executed if the call was successful.
     * @param failureAction the action which will be executed if the call fails for any reason.
     * @param makeDepositAction the action of the positive button of the deposit dialog.
     */
    fun startBuildingUpgrade(
        listener: FeedbackListener?,
        building: AbstractUpgradableBuildingModelObject,
        allianceResourceList: HabitatResourceMap,
        regionId: Int,
        successAction: Action,
        failureAction: ResultCallback<in Throwable>,
        makeDepositAction: Action
    ) {
        // Starts an upgrade of one building. Unlike the other entry points, the listener may be
        // null here: the request is still sent, and only the prompt and feedback are skipped.
        var regionInfo = session.database.regionInfos.find { it.id == regionId }
        val value = building.id.toString()
        // The building id becomes the single entry of the "start" action; for example, id 42 gives
        // ids ["42"].
        val ids = arrayOf(value)

        // If regionId is unknown, the method returns before building the URL, so no callback runs.
        regionInfo ?: return

        val startUrl = ActionDictionaryBuilder()
            .addAction(regionInfo.id, "start", *ids)
            .build()

        sendRequest(
            -1,
            url = startUrl, mode = "single",
            successCallback = { bkServerResponse ->
                handleDepositResponse(
                    listener,
                    allianceResourceList,
                    makeDepositAction,
                    successAction,
                    startUrl,
                    failureAction,
                    bkServerResponse
                )
            },
            failureCallback = failureAction
        )
    }

    /**
     * A response with requestInformation means the server wants payment, so a treasury deposit
     * prompt is shown. A response without it counts as a successful start.
     */
    private fun handleDepositResponse(
        listener: FeedbackListener?,
        allianceResourceList: HabitatResourceMap,
        makeDepositAction: Action,
        successAction: Action,
        url: String,
        failureAction: ResultCallback<in Throwable>,
        bkServerResponse: BkServerResponse
    ) {
        val requestInformation = bkServerResponse.requestInformation
        if (requestInformation != null) {
            val cost = requestInformation.paymentAmount
            // The retry resends the start URL with cost through retrySingleDeposit.
            val retryAction = Action { retrySingleDeposit(cost, url, failureAction, successAction) }

            // With a null listener there is no prompt, and so no retry can be triggered from this
            // response.
            val actionController = listener?.castleListener
            if (actionController != null) {
                val resource =
                    allianceResourceList.getResource(7)
                actionController.showTreasuryDepositPrompt(
                    resource?.storedAmount ?: 0,
                    cost,
                    retryAction,
                    makeDepositAction
                )
            }
        } else {
            // successAction runs before the feedback, and runs even when the listener is null.
            successAction.call()
            // Feedback is shown unless the preference "areActionFeedbackEnabled" is set to false;
            // a missing preference counts as enabled.
            if (ResourceManager.getInstance().defaultPreferences
                    .getBoolean("areActionFeedbackEnabled", true)
            ) {
                listener?.showFeedback(StringIds.upgradeStartedFeedback)
            }
        }
    }

    /**
     * Resends the start request in "single" mode with the amount from the server.
     */
    private fun retrySingleDeposit(
        paymentAmount: Int,
        url: String,
        failureAction: ResultCallback<in Throwable>,
        successAction: Action
    ) {
        sendRequest(
            paymentAmount, url,
            "single",
            successCallback = { bkServerResponse ->
                notifyDepositSuccess(successAction, bkServerResponse)
            },
            failureCallback = failureAction
        )
    }

    /**
     * Reports success for a start retry without reading the response.
     */
    private fun notifyDepositSuccess(
        successAction: Action,
        bkServerResponse: BkServerResponse
    ) {
        successAction.call()
    }

    /**
     * Callers implement this to receive dialogs through the castleListener used above, which comes
     * from CastleBaseView, and short feedback messages given by string id.
     */
    interface FeedbackListener : CastleBaseView {
        fun showFeedback(messageId: Int)
    }
}
