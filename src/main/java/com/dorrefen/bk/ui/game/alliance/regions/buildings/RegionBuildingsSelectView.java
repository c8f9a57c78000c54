package com.dorrefen.bk.ui.game.alliance.regions.buildings;

import mvp.BuildingErrorListener;
import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.BuildingKeyList;
import com.dorrefen.bk.model.RegionBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.ui.game.castle.CastleFragment;

import alliance.RegionBuildingDisplay;

/**
 * Contract for picking a region building; it also reports building errors and shows dialogs.
 */
public interface RegionBuildingsSelectView extends CastleFragment, RegionBuildingDisplay, MvpView, BuildingErrorListener, DialogView {

  void selectBuilding(int id);

  /**
   * The not-available index and the scope flag travel with the list, so the dialog can mark what
   * cannot be upgraded.
   */
  void showUpgradeDialog(RegionBuildingUpgradeList upgradeList, BuildingKeyList notAvailableBuildings, boolean isHabitatScoped, HabitatResourceMap resMap);

  void refresh();
}
