package app.dranonix

import app.callback2.Action
import app.net.parse.RxNetHandlerFactory

/**
 * Sends the activation of one alliance buff; responseAction runs once the server reports success.
 */
interface BuffRequester {
    fun requestBuffAction(rxNetHandlerFactory: RxNetHandlerFactory, buffId: Int, buffValue: Int, responseAction: Action)
}
