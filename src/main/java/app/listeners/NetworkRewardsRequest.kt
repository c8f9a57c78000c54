/*
 * Requests friend-invite reward info through the factory's handler and parses it as
 * BkServerFriendsRewards for the given callback. No error callback is passed, and nothing is sent
 * when the factory has no handler.
 */
package app.listeners

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerFriendsRewards
import com.dorrefen.bk.net.NetworkApi

class NetworkRewardsRequest : ActionListener {

    override fun onAction(rxNetHandlerFactory: RxNetHandlerFactory, responseAction: ResultCallback<Any?>) {
        val netHandler = rxNetHandlerFactory.getRequestHandler()
        if (netHandler != null) {
            netHandler.requestWithClass(BkServerFriendsRewards::class.java, NetworkApi.friendInviteInfo(),
                    responseAction, null)
        }
    }
}
