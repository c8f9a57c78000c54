/*
 * Sends diplomatic-relation requests through the factory's request handler and calls the given
 * action once the request succeeds. The response is cast to BkServerResponse but not otherwise
 * read. If the factory or its handler is null, no request is sent and the action never runs.
 */
package app.network

import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi

class ServerRequests : TaskScheduler {
    override fun postTask(networkHandler: RxNetHandlerFactory?, successAction: Action) {
        networkHandler?.let { factory ->
            factory.requestHandler?.requestWithSuccess(NetworkApi.diplomaticRelations(), ResultCallback<Any?> { onFirstResponse(successAction, it as BkServerResponse) })
        }
    }

    /**
     * Sets the relation for one alliance; both values go to the request unchanged.
     */
    override fun postTaskWithRange(networkHandler: RxNetHandlerFactory?, allianceId: Int, relation: Int, successAction: Action) {
        networkHandler?.let { factory ->
            factory.requestHandler?.requestWithSuccess(NetworkApi.setDiplomaticRelation(allianceId, relation), ResultCallback<Any?> { onSecondResponse(successAction, it as BkServerResponse) })
        }
    }

    companion object {
        private fun onFirstResponse(successAction: Action, response: BkServerResponse) {
            successAction.call()
        }

        private fun onSecondResponse(successAction: Action, response: BkServerResponse) {
            successAction.call()
        }
    }
}
