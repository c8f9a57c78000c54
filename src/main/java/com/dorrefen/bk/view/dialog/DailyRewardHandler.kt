/*
 * Wraps two server requests, claiming the daily reward and fetching the reward list, behind one
 * callback shape: each gets the factory's request handler, sends the matching NetworkApi request,
 * and casts the untyped result or error before passing it to the caller's lambda.
 */
package com.dorrefen.bk.view.dialog

import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi
import app.net.parse.RxNetHandlerFactory

class DailyRewardHandler {

    fun requestClaimDailyReward(
        rxNetHandlerFactory: RxNetHandlerFactory,
        successAction: (BkServerResponse) -> Unit,
        failureAction: (Throwable) -> Unit
    ) {

        // When getRequestHandler() returns null, no request is sent and neither callback runs.
        rxNetHandlerFactory.getRequestHandler()?.requestWithCallbacks(
            NetworkApi.claimDailyReward(),
            { response ->
                successAction(response as BkServerResponse)
            },
            { error ->
                failureAction(error as Throwable)
            }
        )
    }

    fun requestDailyRewardList(
        rxNetHandlerFactory: RxNetHandlerFactory,
        successAction: (BkServerResponse) -> Unit,
        failureAction: (Throwable) -> Unit
    ) {
        rxNetHandlerFactory.getRequestHandler()?.requestWithCallbacks(
            NetworkApi.rewardList(),
            { response ->
                successAction(response as BkServerResponse)
            },
            { error ->
                failureAction(error as Throwable)
            }
        )
    }
}
