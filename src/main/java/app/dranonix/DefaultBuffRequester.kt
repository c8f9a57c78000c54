/*
 * Sends an alliance buff activation through the factory's request handler and runs the caller's
 * action only on a successful response; with no handler, nothing is sent and the action never
 * runs.
 */
package app.dranonix

import app.callback2.Action
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi

class DefaultBuffRequester : BuffRequester {
    override fun requestBuffAction(rxNetHandlerFactory: RxNetHandlerFactory, buffId: Int, buffValue: Int, responseAction: Action) {
        rxNetHandlerFactory.requestHandler?.requestWithSuccess(
                NetworkApi.activateAllianceBuff(buffId, buffValue)
        ) { response -> invokeCallback(responseAction, response as BkServerResponse) }
    }

    private fun invokeCallback(responseAction: Action, response: BkServerResponse) {
        responseAction.call()
    }
}
