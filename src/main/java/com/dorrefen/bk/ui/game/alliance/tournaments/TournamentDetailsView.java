package com.dorrefen.bk.ui.game.alliance.tournaments;

import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.model.server.BkTournamentHistory;
import com.dorrefen.bk.model.server.BkTournamentInfo;
import com.dorrefen.common.model.BkDeviceDate;

import mvp.MvpView;
import mvp.RefreshView;

import tournament2.TournamentYieldEntry;

import app.translation.ResourceProvider;

/**
 * View contract of {@link TournamentDetailsPresenter}.
 */
public interface TournamentDetailsView extends MvpView, RefreshView {

    /**
     * Shows the current round.
     *
     * @param roundNumber the current round number.
     * @param endDate     the end date.
     */
    void showRoundStart(int roundNumber, BkDeviceDate endDate);

    /**
     * Shows the tournament's general information.
     *
     * @param tournamentInfo the tournament's general information.
     */
    void showTournamentInfo(BkTournamentInfo tournamentInfo, TournamentDetailsPresenter.TournamentLocalizations tournamentLocalizations, boolean isActive, boolean showRuby);

    /**
     * Shows the given {@link RankCategory} and uses the given {@link RankTabDelegate}.
     *
     * @param rankCategory    the rank category.
     * @param rankTabDelegate the rank tab delegate.
     */
    void showRankings(RankCategory rankCategory, RankTabDelegate rankTabDelegate);

    /**
     * Shows the loading indicator.
     */
    void showLoadingIndicator();

    /**
     * Shows the tournaments history.
     *
     * @param tournamentHistoryArray the tournaments history.
     */
    void showHistory(BkTournamentHistory[] tournamentHistoryArray);

    /**
     * Hides the loading indicator.
     */
    void hideLoadingIndicator();

    /**
     * Instantiates a {@link TournamentDetailsPresenter.TournamentLocalizations}.
     *
     * @param resourceProvider the resource provider.
     * @param tournamentInfo   the tournament's information.
     * @return the {@link TournamentDetailsPresenter.TournamentLocalizations}
     */
    TournamentDetailsPresenter.TournamentLocalizations createDetailsPresenter(ResourceProvider resourceProvider, BkTournamentInfo tournamentInfo);

    /**
     * Shows the end time for the current tournament.
     *
     * @param endDate    the end date and time.
     * @param showSeason flag that shows whether the season should be shown.
     */
    void showEndTime(BkDeviceDate endDate, boolean showSeason);

    /**
     * Shows the user ranking.
     *
     * @param tournamentYieldEntry the user ranking.
     * @param isOwnAlliance        flag that shows whether it is the player's own alliance.
     * @param isTopPlayerPresent   flag that shows whether the player is top player.
     */
    void showPlayerRanking(TournamentYieldEntry tournamentYieldEntry, boolean isOwnAlliance, boolean isTopPlayerPresent);
}
