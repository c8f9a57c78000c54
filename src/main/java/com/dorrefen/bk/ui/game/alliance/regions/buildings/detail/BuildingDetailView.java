/*
 * Lifecycle-bound action callback for the building detail screen; it shows one upgrade, or upgrade
 * info picked by a building id and an upgrade id.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.detail;

import app.callback2.ActionCallback;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.RegionBuildingUpgrade;
import com.dorrefen.bk.model.Session;

public interface BuildingDetailView extends ViewLifecycle, ActionCallback {
  void showUpgradeInfo(Session s, GameModel m, int buildingId, int upgradeId);

  void showUpgrade(RegionBuildingUpgrade upgrade);
}
