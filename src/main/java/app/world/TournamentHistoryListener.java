package app.world;

import mvp.MvpView;

import com.dorrefen.bk.model.server.BkTournamentHistory;

/**
 * View side of the tournament history screen; the presenter switches it between loading, empty and
 * filled states.
 */
public interface TournamentHistoryListener extends MvpView {

    /**
     * Receives the history entries to display.
     */
    void showHistory(BkTournamentHistory[] tournamentHistory);

    /**
     * Shows the given bronze amount.
     */
    void showBronze(int bronze);

    void showEmpty();

    void hideLoading();

    void showLoading();
}
