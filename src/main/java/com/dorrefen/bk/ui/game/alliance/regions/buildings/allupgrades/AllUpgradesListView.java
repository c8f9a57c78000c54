/*
 * List view for all upgrades of region buildings, combining the background, dialog,
 * request-feedback, building-error and region-building display roles. showUpgrades receives the
 * player, the habitat building rows and the upgrade list together. createUpgradeModel turns a
 * previous and a next region building, plus the required resources, into one HabitatBuilding row,
 * with the game model and upgrade list also passed in.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.allupgrades;

import app.model.collections.GameModel;

import mvp.BuildingErrorListener;
import mvp.DialogView;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RegionBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.RegionBuilding;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.RegionBuildingRequests;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

import alliance.RegionBuildingDisplay;

public interface AllUpgradesListView extends BackgroundView, DialogView, RegionBuildingRequests.FeedbackListener, BuildingErrorListener, RegionBuildingDisplay {
    void showUpgrades(Player2 p, List<HabitatBuilding> l, RegionBuildingUpgradeList u);

    HabitatBuilding createUpgradeModel(RegionBuilding prevBuilding, RegionBuilding nextBuilding, HabitatResourceMap resourcesRequired, GameModel m, RegionBuildingUpgradeList u);

}
