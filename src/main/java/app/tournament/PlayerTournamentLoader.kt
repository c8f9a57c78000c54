/*
 * Asks the server for the player's tournament info, parsed as BkServerPlayerTournament, and hands
 * the result to the given callback.
 */
package app.tournament

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory

import com.dorrefen.bk.model.server.BkServerPlayerTournament
import com.dorrefen.bk.net.NetworkApi

/**
 * Requests the player's tournaments.
 */
class PlayerTournamentLoader: TournamentRequester {
    override fun loadTournaments(rxNetHandlerFactory: RxNetHandlerFactory, responseAction: ResultCallback<Any?>) {
        // When the factory has no request handler nothing is sent and responseAction is never
        // called.
        rxNetHandlerFactory.requestHandler?.requestWithClass(
            BkServerPlayerTournament::class.java,
            NetworkApi.tournamentInfoPlayer(0, 3, ""),
            responseAction,
            null
        )
    }

    companion object
}
