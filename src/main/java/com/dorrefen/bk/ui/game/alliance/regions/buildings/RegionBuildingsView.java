/*
 * Lifecycle-bound view that also acts as an action callback; it displays one region building or
 * one upgrade, shows the cost for a building id from a session and game model, and refreshes.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings;

import app.callback2.ActionCallback;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.RegionBuildingUpgrade;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.RegionBuilding;

public interface RegionBuildingsView extends ViewLifecycle, ActionCallback {
  void showBuilding(RegionBuilding building);

  void showUpgrade(RegionBuildingUpgrade upgrade);

  void refresh();

  void showBuildingCost(Session s, GameModel m, int id);
}
