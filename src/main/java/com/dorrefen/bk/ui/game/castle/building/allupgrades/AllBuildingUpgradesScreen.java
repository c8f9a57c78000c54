/*
 * Calls that AllBuildingUpgradesPresenter makes on the fragment: filling the list with sections,
 * setting the badge count and the toolbar title, reaching the castle listener, and building each
 * upgrade model through createUpgradeModel.
 */
package com.dorrefen.bk.ui.game.castle.building.allupgrades;

import mvp.DialogView;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.game.castle.CastleActionController;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

import artifacts.BaseBuilder;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;

public interface AllBuildingUpgradesScreen extends BackgroundView, DialogView {

  /**
   * The fragment builds one section per entry and restores any saved scroll position afterwards.
   */
  void populateCells(Player2 player, List<HabitatBuilding> availableBuildings, OwnedHabitat currentHabitat, BuildingList buildingList);

  void showCount(int count);

  void showMessage(int resId);

  CastleActionController getCastleListener();

  /**
   * The order is the current building, then the next level.
   * BuildingUpgradeView.createBuildingModel takes the same kinds of arguments with the next level
   * first.
   */
  HabitatBuilding createUpgradeModel(ModifierList gameModel, Building building, Building building1, GameModel info, OwnedHabitat currentHabitat, BuildingList buildingList, BaseBuilder artifactOnHabitat);
}
