/*
 * Network actions for alliance tournaments. Each method gets the request handler from the factory
 * and does nothing if it is null. The primary and indexed actions hand a parsed
 * BkServerAllianceTournament response to responseAction. The result action sends the
 * reward-collection request and calls successAction once it succeeds.
 */
package tournament

import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerAllianceTournament
import com.dorrefen.bk.net.NetworkApi

class AllianceTournamentRequests : TournamentActionCallback {

    override fun onPrimaryAction(rxNetHandlerFactory: RxNetHandlerFactory, responseAction: ResultCallback<Any?>) {
        rxNetHandlerFactory.requestHandler?.let {
            it.requestWithClass(BkServerAllianceTournament::class.java, NetworkApi.tournamentInfo(0, 3, ""), responseAction, null)
        }
    }

    override fun onResultAction(rxNetHandlerFactory: RxNetHandlerFactory, successAction: Action) {
        rxNetHandlerFactory.requestHandler?.let {
            // The response value is dropped; only success triggers successAction.
            it.requestWithSuccess(NetworkApi.collectAllianceReward()) { _ -> successAction.call() }
        }
    }

    override fun onIndexedAction(rxNetHandlerFactory: RxNetHandlerFactory, historyIndex: Int, responseAction: ResultCallback<Any?>) {
        rxNetHandlerFactory.requestHandler?.let {
            // historyIndex is passed to the history request unchanged.
            it.requestWithClass(BkServerAllianceTournament::class.java, NetworkApi.allianceTournamentHistory(historyIndex), responseAction, null)
        }
    }

    companion object
}
