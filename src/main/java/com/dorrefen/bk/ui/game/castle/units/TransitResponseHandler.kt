/*
 * Cancels a transit on the server once the user confirms, then runs the given action. If the
 * factory has no request handler, onConfirm returns without sending anything or running the
 * action. The action is passed only as the success callback of the cancel request.
 */
package com.dorrefen.bk.ui.game.castle.units

import app.net.parse.RxNetHandlerFactory
import app.callback2.Action
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi

class TransitResponseHandler : ActionConfirmListener {
    override fun onConfirm(rxNetHandlerFactory: RxNetHandlerFactory, transitId: String, responseAction: Action) {
        val handler = rxNetHandlerFactory.requestHandler ?: return
        handler.requestWithSuccess(NetworkApi.cancelTransit(transitId)) { runAction(responseAction, it as BkServerResponse) }
    }

    private fun runAction(responseAction: Action, response: BkServerResponse) {
        responseAction.call()
    }
}
