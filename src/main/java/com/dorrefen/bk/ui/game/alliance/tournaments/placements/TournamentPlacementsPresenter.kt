/*
 * Loads an alliance's tournament history and feeds it to a TournamentHistoryListener view.
 * onResult must supply the net handler factory before onWorldLoaded, or no request is sent. The
 * first world load requests the history, and the reply is filtered to overall top-3 entries and
 * sorted newest first. Later world loads reuse that cached array and only redraw. attachObserver
 * binds the view and onDestroyView releases it, so updates after that reach no view.
 */
package com.dorrefen.bk.ui.game.alliance.tournaments.placements

import app.errors.CompareUtils
import app.net.parse.RxNetHandlerFactory
import mvp.MvpView
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.server.BkServerAllianceTournament
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.model.server.DefaultValues
import app.world.TournamentHistoryListener
import app.world.WorldDataListener
import tournament.TournamentActionCallback
import tournament.AllianceTournamentRequests

class TournamentPlacementsPresenter : WorldDataListener {

    /**
     * Cached history; null means it was not fetched yet or the reply had no data.
     */
    private var tournamentHistory: Array<BkTournamentHistory>? = null
    private val actionCallback: TournamentActionCallback = AllianceTournamentRequests()
    private var view: TournamentHistoryListener? = null
    private var alliance: Alliance? = null
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private var defaultValues: DefaultValues? = null

    override fun onWorldLoaded(database: Database, defaultValues: DefaultValues, allianceId: Int) {
        this.defaultValues = defaultValues
        this.alliance = database.getAlliance(allianceId)
        if (this.tournamentHistory == null) {
            requestTournament(allianceId)
        } else updateView()
    }

    private fun updateView() {
        // The view is cleared, filled and then submitted in this order; the top placement count
        // falls back to 0 when the alliance is unknown.
        view?.clearItems()
        view?.setTopPlacements(alliance?.topTournamentPlacements ?: 0)
        // An empty array shows the empty state just like null.
        if (this.tournamentHistory.isNullOrEmpty()) {
            view?.showEmpty()
        } else view?.showHistory(this.tournamentHistory!!)
        view?.submitItems()
    }

    private fun requestTournament(allianceId: Int) {
        // Without a net handler factory no request is made and the view is not updated.
        netHandlerFactory?.let {
            actionCallback.onIndexedAction(it, allianceId) { tournament -> onTournamentLoaded(this, tournament as BkServerAllianceTournament) }
        }
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    /**
     * Throws if the view is not a TournamentHistoryListener.
     */
    override fun attachObserver(view: MvpView) {
        // Throws ClassCastException when the view is not a TournamentHistoryListener.
        this.view = view as TournamentHistoryListener
    }

    override fun onDestroyView() {
        this.view = null
    }

    companion object {
        private fun onTournamentLoaded(
            tournamentPlacementsPresenter: TournamentPlacementsPresenter,
            serverAllianceTournament: BkServerAllianceTournament
        ) {
            // Arguments are passed in swapped order so later end dates come first; end dates 5 and
            // 9 sort as 9, 5.
            val comparator: (BkTournamentHistory, BkTournamentHistory) -> Int =
                { history, other -> CompareUtils.compare(other.endDate, history.endDate) }
            // When the reply has no data the history stays null, so the next onWorldLoaded
            // requests it again.
            tournamentPlacementsPresenter.tournamentHistory = serverAllianceTournament.data
                ?.allianceTournamentHistory
                ?.filter { it.historyType == "overallTop3" }
                // Sort Descending by history end date
                ?.sortedWith { a, b -> comparator(a, b) }
                ?.toTypedArray()
            tournamentPlacementsPresenter.updateView()
        }
    }
}
