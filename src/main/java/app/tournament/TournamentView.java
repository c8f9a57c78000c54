/*
 * Defines the display calls a tournament screen implements: progress state, past results, one
 * tournament's details and ranking, and its start and remaining time.
 */
package app.tournament;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mvp.MvpView;

import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.model.server.BkTournamentHistory;
import com.dorrefen.bk.model.server.BkTournamentInfo;
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsPresenter;
import com.dorrefen.common.model.BkDeviceDate;

import tournament2.TournamentYieldEntry;

import app.translation.ResourceProvider;

public interface TournamentView
    extends
        MvpView {

  void hideProgress();

  void showProgress();

  void showHistory(BkTournamentHistory[] histories);

  void showTournamentDetails(
      @NonNull BkTournamentInfo tournamentInfo,
      @NonNull TournamentDetailsPresenter.TournamentLocalizations details,
      boolean placementOk,
      boolean canClaimPrize);

  void showRankCategory(
      @NonNull RankCategory rankCategory,
      @NonNull RankTabDelegate rankTabDelegate);

  void showModal(@NonNull TournamentYieldEntry entry);

  void showTournamentStart(BkDeviceDate tournamentStart, boolean autoStart);

  /**
   * Returns the same TournamentLocalizations type that showTournamentDetails takes as details,
   * built from a ResourceProvider and the tournament info.
   */
  @NonNull TournamentDetailsPresenter.TournamentLocalizations createDetailsPresenter(
      @NonNull ResourceProvider resourceProvider,
      @NonNull BkTournamentInfo tournamentInfo);

  /**
   * startTime may be null, so implementations must handle a countdown that has no known start.
   */
  void showTimeRemaining(int remainingSeconds, @Nullable BkDeviceDate startTime);
}
