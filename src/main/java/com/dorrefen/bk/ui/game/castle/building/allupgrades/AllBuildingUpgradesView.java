/*
 * Presenter side of the upgrade list: the fragment calls loadBuildingData from onLoadData, and
 * calls showBuilding and startUpgrade from section clicks.
 */
package com.dorrefen.bk.ui.game.castle.building.allupgrades;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.BuildingUpgradeModel;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import app.model.collections.GameModel;

public interface AllBuildingUpgradesView extends LifecycleAwarePresenter, ActionCallback,
    ActionCallbackBase {

  void showBuilding(AbstractUpgradableBuildingModelObject building);

  /**
   * primaryId is the id the fragment read from its arguments, and it is 0 when that key was
   * absent.
   */
  void loadBuildingData(Session currentSession, GameModel gameModel, int primaryId,
      DefaultValues info);

  void startUpgrade(BuildingUpgradeModel buildingUpgradeModel);
}
