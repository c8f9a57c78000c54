package com.dorrefen.bk.ui.main.heroes.upgradepieces;

import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * Presenter for the upgrade pieces screen, bound to the view lifecycle it extends.
 */
public interface UpgradePresenter extends ViewLifecycle {
    void showPieces(SparseIntArray requiredPieces);

    void showPieceDetails(Database database, GameModel gameModel, GameSession gameSession, DefaultValues defaultValues);

    /**
     * Separate entry point for the case with no pieces to show.
     */
    void showEmptyPieces();
}
