/*
 * Sends a noble-metal purchase for the given amount, resource and habitat through the factory's
 * request handler, and calls the success action when the request succeeds. Nothing is sent, and
 * the action never runs, if the handler is null or the amount is -1.
 */
package exchange.gold

import app.callback2.Action
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.net.NetworkApi

/**
 * Sends the exchange request to the server.
 */
class ExchangeNetworkExchanger : ExchangeRequester {

    /**
     * Invokes the success action once the server has responded.
     */
    private fun invokeSuccessAction(
        successAction: Action,
        serverResponse: BkServerResponse
    ) {
        // The server response is not read here; a successful request only triggers the action.
        successAction.call()
    }

    override fun requestExchange(
        rxNetHandlerFactory: RxNetHandlerFactory,
        amount: Int, selectedHabitat: OwnedHabitat, gameResource: GameResource,
        successAction: Action
    ) {
        val requestHandler = rxNetHandlerFactory.getRequestHandler()
        if (requestHandler != null && amount != -1) {
            requestHandler.requestWithSuccess(
                NetworkApi.buyNobleMetal(amount, gameResource, selectedHabitat),
                { response -> invokeSuccessAction(successAction, response as BkServerResponse) })
        }
    }
}
