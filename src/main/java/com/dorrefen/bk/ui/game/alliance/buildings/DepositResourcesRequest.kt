/*
 * Sends an alliance deposit of the given resource amounts from one habitat through the request
 * handler supplied by the factory.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import android.util.SparseIntArray
import app.net.parse.RxNetHandlerFactory
import app.callback2.ResultCallback
import com.dorrefen.bk.net.NetworkApi

class DepositResourcesRequest : AllianceDepositsRequester {

    override fun requestDeposit(
        rxNetHandlerFactory: RxNetHandlerFactory,
        habitatId: Int,
        resourcesAmount: SparseIntArray,
        successAction: ResultCallback<Any?>
    ) {
        val serverRequestHandler = rxNetHandlerFactory.getRequestHandler()
        // Without a handler, no request is sent and successAction is not called.
        if (serverRequestHandler != null) {
            val request = NetworkApi.depositResources(habitatId, resourcesAmount)
            serverRequestHandler.requestWithSuccess(request, successAction)
        }
    }
}
