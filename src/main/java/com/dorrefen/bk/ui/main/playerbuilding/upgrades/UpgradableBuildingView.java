/*
 * Contract for a view that shows one upgradable building model, the result of an upgrade request,
 * and upgrade options for a given tab. It builds on lifecycle-aware presenter and action callback
 * interfaces.
 */
package com.dorrefen.bk.ui.main.playerbuilding.upgrades;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.PlayerBuildingUpgrade;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

public interface UpgradableBuildingView extends LifecycleAwarePresenter, ActionCallback, ActionCallbackBase {

    void showUpgradable(AbstractUpgradableBuildingModelObject building);

    void displayResult(PlayerBuildingUpgrade upgrade);

    void showUpgradeOptions(Session session, GameSession2 session2, int currentTab);
}
