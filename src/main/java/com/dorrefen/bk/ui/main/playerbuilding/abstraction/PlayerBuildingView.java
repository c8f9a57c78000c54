/*
 * View-side contract for the player building screen. It extends lifecycle and action callbacks
 * with calls for progress, request results, building info, dialogs and refresh.
 */
package com.dorrefen.bk.ui.main.playerbuilding.abstraction;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.PlayerBuildingUpgrade;

public interface PlayerBuildingView extends
        ViewLifecycle,
        ActionCallback {

    void showProgress();

    void showRequestResult(PlayerBuildingUpgrade result);

    void showBuildingInfo(Session session);

    /**
     * The dialog variant takes a label together with both the game session and a Session.
     */
    void showBuildingDialog(String label, GameSession2 session, Session dialog);

    void refreshView();
}
