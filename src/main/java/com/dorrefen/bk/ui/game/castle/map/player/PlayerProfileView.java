/*
 * Declares what the player profile screen's view offers its MVP presenter: showing the player's
 * details and progress, a name editor, building the player and habitat sections from model data,
 * reflecting the highlight state, and moving to the world, the rankings, the statistics or away
 * from the screen.
 */
package com.dorrefen.bk.ui.game.castle.map.player;

import mvp.MvpView;

import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.server.DefaultValues;

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;

interface PlayerProfileView extends MvpView {

  void showPlayerDetails(Player player);

  void onDataLoaded();

  void showNameEditor(
      String status, int minPlayerNameLength, boolean canEditPublicProfile, boolean showAvatars);

  void showProgress();

  void hideProgress();

  /**
   * Receives in one call the inputs a player info section needs: the viewed and own player,
   * highlight state, custom note, prebuilt habitat values, name length bounds and alliance color.
   */
  void setupPlayer(
      Player player,
      Player2 ownPlayer,
      HighlightedHabitats highlightedHabitats,
      String allianceName,
      String customNote,
      ArrayList habitatValues,
      int minNameLength,
      int maxNameLength,
      int allianceColor,
      boolean ownAllianceEditable,
      boolean canAvatarChange);

  void onRefresh();

  void setHighlightState(boolean highlighted);

  void showPlayerMenu(Player player);

  void showWorld(Worlds worlds, Habitable habitable);

  void dismissView();

  void setupHabitats(
      DefaultValues defaultValues,
      Player2 ownPlayer,
      PublicHabitat[] habitat,
      OwnedHabitat ownedHabitat,
      PublicHabitatSort.SortOption mSortOption,
      ReservationList reservationList);
  /** Opens the rankings screen of the given player. */
  void openPlayerRankings(Player player);

  /** Opens the statistics screen of the given player. */
  void openPlayerStatistics(int playerId);
}
