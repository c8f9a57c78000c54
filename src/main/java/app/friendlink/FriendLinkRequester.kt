/*
 * Sends a create-friend-link request through the factory's request handler. On success, only the
 * URL from the server response's request information reaches the caller's callback. Errors go
 * straight to the caller's error callback.
 */
package app.friendlink

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.AuthNetworkClient
import com.dorrefen.bk.net.NetworkApi

open class FriendLinkRequester {

    /**
     * If the request handler is null, no request is sent and neither callback fires.
     */
    open fun requestFriendLink(rxNetHandlerFactory: RxNetHandlerFactory, networkApi: AuthNetworkClient, responseAction: ResultCallback<Any?>, errorAction: ResultCallback<Any?>) {
        rxNetHandlerFactory.requestHandler?.requestWithCallbacks(
            NetworkApi.createFriendLink(),
            ResultCallback<Any?> { handleResponse(responseAction, it as BkServerResponse) },
            errorAction
        )
    }

    companion object {

        private fun handleResponse(responseAction: ResultCallback<Any?>, response: BkServerResponse) {
            // The callback gets null when the response has no request information or the URL is
            // null.
            responseAction.onResult(response.requestInformation?.url)
        }
    }
}
