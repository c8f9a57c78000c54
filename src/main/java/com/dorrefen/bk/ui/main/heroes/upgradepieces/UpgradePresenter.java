/*
 * Presenter contract for the upgrade pieces screen. It joins view lifecycle and action callbacks
 * with setup from database, game model, session and default values. It also adds a handler for
 * changed piece selections and the upgrade attempt itself.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces;

import android.util.SparseIntArray;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * Presenter of the upgrade pieces screen.
 */
public interface UpgradePresenter extends ViewLifecycle, ActionCallback {
    void onResourcesChanged(SparseIntArray selectedPieces);

    void initialize(Database database, GameModel gameModel, Session session, DefaultValues defaultValues);

    void tryUpgradePieces();
}
