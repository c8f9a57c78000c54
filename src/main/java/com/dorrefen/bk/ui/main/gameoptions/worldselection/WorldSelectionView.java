package com.dorrefen.bk.ui.main.gameoptions.worldselection;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.server.BkServerWorld;

/**
 * World selection screen; errors arrive as display strings.
 */
public interface WorldSelectionView extends ViewLifecycle, ActionCallback, ActionCallbackBase {
    void showError(String error);

    void selectWorld(int position);

    void showWorld(BkServerWorld world);

    void showWorlds(Worlds worlds, AccountManager manager);
}
