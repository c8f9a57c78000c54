/*
 * Lifecycle-bound view for the all-upgrades screen that acts as both action callback types. It
 * shows one upgradable building, one upgrade's details, or upgrade info picked by a building id
 * and an upgrade id together with the session and game model.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.allupgrades;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.RegionBuildingUpgrade;
import com.dorrefen.bk.model.Session;

public interface AllUpgradesView extends ViewLifecycle, ActionCallback, ActionCallbackBase {
  void showBuildingUpgrade(AbstractUpgradableBuildingModelObject building);

  void showUpgradeInfo(Session s, GameModel m, int buildingId, int upgradeId);

  void showUpgradeDetails(RegionBuildingUpgrade upgrade);
}
