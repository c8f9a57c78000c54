package com.dorrefen.bk.ui.game.alliance.buildings;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

import app.model.collections.GameModel;

public interface AllianceBuildingUpgradeView extends ViewLifecycle, ActionCallback {
    /**
     * Shows upgrade data and building dialogs; playUpgradeSound plays the building's sound when the
     * screen comes back to the front.
     */
    void showUpgrade(AllianceBuildingUpgrade allianceBuildingUpgrade);

    void showUpgradeInfo(AllianceReport allianceReport);

    /**
     * habitatId selects the habitat the dialog is about.
     */
    void showBuildingDialog(Session session, GameModel gameModel, DefaultValues defaultValues, int habitatId);

    void playUpgradeSound();
}
