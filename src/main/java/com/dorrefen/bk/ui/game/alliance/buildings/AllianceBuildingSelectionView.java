/*
 * View contract for a selection screen: show habitat options or a selection built from session and
 * game model, show counts, or clear the selection.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import app.view.lifecycle.ViewLifecycle;

import app.callback2.ActionCallback;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Session;

import app.model.collections.GameModel;

public interface AllianceBuildingSelectionView extends ViewLifecycle, ActionCallback {
    void showHabitatOptions(Session session);

    void clearSelection();

    void showCounts(android.util.SparseIntArray counts);

    void showSelection(Session session, GameModel model);
}
