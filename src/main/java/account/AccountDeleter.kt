/*
 * Sends a delete-login request for the given account through the factory's request handler, which
 * parses the reply as a RequestResponse and routes it to the success or error callback.
 */
package account

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.engine.net.RequestResponse
import com.dorrefen.bk.net.NetworkApi

class AccountDeleter : AccountLinkExecutor {

    override fun executeLinkRequest(rxNetHandlerFactory: RxNetHandlerFactory,
                                    accountManager: AccountManager,
                                    responseAction: ResultCallback<Any?>,
                                    errorAction: ResultCallback<Any?>) {
        // When the factory returns no handler, nothing is sent and neither callback is ever
        // invoked.
        val handler = rxNetHandlerFactory.getRequestHandler()
        if (handler != null) {
            val unlinkAction = NetworkApi.deleteLogin(accountManager)
            handler.requestWithClass(RequestResponse::class.java, unlinkAction, responseAction, errorAction)
        }
    }
}
