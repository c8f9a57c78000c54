package app.world;

import mvp.MvpView;

import com.dorrefen.bk.model.server.BkTournamentHistory;

/**
 * View side of the tournament placements screen; the presenter clears it, fills it with the count
 * of top placements and the history (or the empty note), then submits it as one batch.
 */
public interface TournamentHistoryListener extends MvpView {

    /**
     * Receives the history entries to display.
     */
    void showHistory(BkTournamentHistory[] tournamentHistory);

    /**
     * Shows the alliance's count of top tournament placements.
     */
    void setTopPlacements(int topPlacements);

    void showEmpty();

    void clearItems();

    void submitItems();
}
