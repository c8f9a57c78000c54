/*
 * View contract for one upgradable building: show the model object, its upgrade options, or a
 * building upgrade for a habitat from session and game model, with lifecycle and action callbacks
 * inherited.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import app.model.collections.GameModel;

public interface UpgradableBuildingView extends LifecycleAwarePresenter, ActionCallback, ActionCallbackBase {
    void showModelObject(AbstractUpgradableBuildingModelObject modelObject);

    void showUpgradeOptions(AllianceBuildingUpgrade allianceBuildingUpgrade);

    void showBuildingUpgrade(Session session, GameModel gameModel, int habitatId);
}
