/*
 * Screen contract that AllianceHabitatPresenter draws into. refresh calls the section methods
 * between showLoading and showContent. showOwnershipState picks one of the empty, own or no-access
 * states, and bindHabitat uses clearContent when no alliance is found.
 */
package app.alliance.detail;

import app.combined.CombinedBridge;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;

import java.util.ArrayList;

interface HabitatScreen extends MvpView, RefreshView, CombinedBridge {

  void showContent();

  void showLoading();

  void clearContent();

  void showEmptyState();

  void showOwnState();

  /**
   * Receives the alliance id of the alliance the current player does not lead.
   */
  void showNoAccess(int habitatIndex);

  void showPlayerInfo(Player2 player, Alliance alliance);

  void showAllianceHeader(Alliance alliance);

  void showUnitsTable(Player2 player, Alliance alliance);

  void showHabitatDetails(Session playerInfo, Player2 player, Alliance alliance, ArrayList counts);

  void showDescription(Player2 player, Alliance alliance);

  void showTypeCounts(Session playerInfo, Alliance alliance, int myRegion, int totalRegions,
      RankTable.Rank myCountry, RankTable.Rank bestRegion, int activePlayerCount);

  void showProfile(Alliance alliance);

  void setLeaderVisible(boolean isVisible);

  void scrollToTop();

}
