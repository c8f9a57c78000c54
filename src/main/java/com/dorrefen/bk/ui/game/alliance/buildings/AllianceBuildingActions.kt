/*
 * Sends alliance building start, finish and speed-up requests in two steps. Every action first
 * sends its batch with paymentAmount -1. If the response carries request information, the user is
 * shown a prompt with that payment amount, and confirming it sends the same batch again with the
 * amount. The paid send only calls successAction. All sends go through sendBatch and share one
 * RxRequestHelper, and failures go to the caller's failureAction. speedUpOrFinish picks the finish
 * or the speed-up request depending on whether the upgrade can already be upgraded.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.castle.RxRequestHelper
import com.dorrefen.bk.ui.main.playerbuilding.ValueMapBuilder
import com.dorrefen.bk.ui.main.playerbuilding.BuildingLevelStore
import com.dorrefen.bk.ui.game.castle.CastleBaseView
import app.support.StringIds
import app.net.parse.RxNetHandlerFactory

class AllianceBuildingActions(private val rxNetHandlerFactory: RxNetHandlerFactory) {

    /**
     * One helper instance carries every request this object sends.
     */
    private val requestHelper = RxRequestHelper()

    fun startUpgrade(
        host: CastleBaseView?,
        building: AbstractUpgradableBuildingModelObject,
        resourceList: HabitatResourceMap,
        makeDepositAction: Action,
        successAction: Action,
        failureAction: ResultCallback<Throwable>
    ) {
        val id = building.id
        // The batch string is built once and reused for both the first send and the paid send, so
        // both carry identical content.
        val batchRequest = ValueMapBuilder(BuildingLevelStore())
            .setValue("start", id, -1)
            .describe()

        val handler = ResultCallback<BkServerResponse> { r ->
            val requestInformation = r.requestInformation
            // Request information in the response selects the payment path. Without it the start
            // counts as done at once.
            if (requestInformation != null) {
                val paymentAmount = requestInformation.paymentAmount
                // The stored amount of resource 7 goes into the prompt as its first value, falling
                // back to 0 when the map has no such resource.
                val requiredPaymentAmount = resourceList.getResource(7)?.storedAmount ?: 0
                host?.let { host ->
                    host.castleListener?.showTreasuryDepositPrompt(
                        requiredPaymentAmount,
                        paymentAmount,
                        {
                            // Confirming resends the same batch with the amount the server
                            // reported. The success callback here only calls successAction and
                            // shows no feedback message.
                            sendBatch(
                                paymentAmount = paymentAmount,
                                dictionary = batchRequest!!,
                                bkServerResponseAction = { successAction.call() },
                                batchContext = "single",
                                failureAction = failureAction
                            )
                        },
                        makeDepositAction
                    )
                }
            } else {
                // No payment needed: the request already succeeded
                successAction.call()
                // Feedback is shown unless the preference has been set to false, and only when
                // there is a host to show it on.
                if (ResourceManager.getInstance().getDefaultPreferences().getBoolean("areActionFeedbackEnabled", true) && host != null) {
                    host.castleListener.showMessage(StringIds.upgradeStarted)
                }
            }
        }
        // Example: the first send goes out with -1; the server answers with a paymentAmount of 40;
        // the user confirms, and the second send carries 40 with the same batch string.
        sendBatch(
            paymentAmount = -1,
            dictionary = batchRequest!!,
            bkServerResponseAction = handler,
            batchContext = "single",
            failureAction = failureAction
        )
    }

    /**
     * The network action is built from the three values, and the helper delivers the response to
     * bkServerResponseAction and errors to failureAction.
     */
    fun sendBatch(
        paymentAmount: Int,
        dictionary: String,
        bkServerResponseAction: ResultCallback<BkServerResponse>,
        batchContext: String,
        failureAction: ResultCallback<Throwable>
    ) {
        val action = NetworkApi.batchAllianceBuildingUpgrade(paymentAmount, dictionary, batchContext)
        requestHelper.onNetworkRequest(rxNetHandlerFactory, action, bkServerResponseAction, failureAction)
    }

    fun speedUpOrFinish(
        session: Session,
        host: CastleBaseView?,
        allianceBuildingUpgrade: AllianceBuildingUpgrade,
        resourceList: HabitatResourceMap,
        successAction: Action,
        makeDepositAction: Action,
        failureAction: ResultCallback<Throwable>
    ) {

        // When host is null, nothing is sent and no callback runs.
        if (host != null) {
            val player = session.player
            val hitpointsResource = resourceList.getResource(7)
            val allianceBuildingUpgrades: AllianceBuildingUpgradeList = player.alliance2.allianceBuildings
            // orderId serves as the building id in the batch, so it must be non-null: the !! below
            // throws otherwise.
            val buildingPrimaryId = allianceBuildingUpgrade.orderId
            val hitpointsAmount = hitpointsResource?.storedAmount ?: 0
            // This check selects the "finish" request. Otherwise a "speedup" request is sent
            // through the same two-step flow.
            if (allianceBuildingUpgrade.canBeUpgraded(allianceBuildingUpgrades)) {
                //finishing
                val batchRequest = ValueMapBuilder(BuildingLevelStore())
                    .setValue("finish", buildingPrimaryId!!.toInt(), -1)
                    .describe()
                // If the response has no request information, or the upgrade has no building,
                // neither a prompt nor successAction follows.
                sendBatch(
                    paymentAmount = -1,
                    dictionary = batchRequest!!,
                    bkServerResponseAction = { r ->
                        r.requestInformation?.let {
                            val paymentAmount = it.paymentAmount
                            allianceBuildingUpgrade.building?.let { building ->
                                host.castleListener.showAllianceBuildingConfirm(
                                    building,
                                    hitpointsAmount,
                                    paymentAmount,
                                    {
                                        // Confirming resends the finish batch with the reported
                                        // amount and then calls successAction.
                                        sendBatch(
                                            paymentAmount = paymentAmount,
                                            dictionary = batchRequest!!,
                                            bkServerResponseAction = { successAction.call() },
                                            batchContext = "single",
                                            failureAction = failureAction
                                        )
                                    },
                                    makeDepositAction
                                )
                            }
                        }
                    },
                    batchContext = "single",
                    failureAction = failureAction
                )

            } else {
                //speedingup
                val batchRequest = ValueMapBuilder(BuildingLevelStore())
                    .setValue("speedup", buildingPrimaryId!!.toInt(), -1)
                    .describe()
                // The first speed-up send mirrors the finish branch, differing only in the request
                // name.
                sendBatch(
                    paymentAmount = -1,
                    dictionary = batchRequest!!,
                    bkServerResponseAction = { r ->
                        r.requestInformation?.let {
                            val paymentAmount = it.paymentAmount
                            allianceBuildingUpgrade.building?.let { building ->
                                host.castleListener.showAllianceBuildingConfirm(
                                    building,
                                    hitpointsAmount,
                                    paymentAmount,
                                    {
                                        // Confirming resends the speed-up batch with the reported
                                        // amount and then calls successAction.
                                        sendBatch(
                                            paymentAmount = paymentAmount,
                                            dictionary = batchRequest!!,
                                            bkServerResponseAction = { successAction.call() },
                                            batchContext = "single",
                                            failureAction = failureAction
                                        )
                                    },
                                    makeDepositAction
                                )
                            }
                        }
                    },
                    batchContext = "single",
                    failureAction = failureAction
                )

            }
        }
    }
}
