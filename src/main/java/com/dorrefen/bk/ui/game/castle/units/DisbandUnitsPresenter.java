package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.OwnedHabitat;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

/**
 * Presenter contract of the disband screen: the habitat's units at home, the amounts chosen to
 * disband, and the disband request.
 */
interface DisbandUnitsPresenter extends ViewLifecycle, ActionCallback {

    void loadUnits(GameModel gameModel, OwnedHabitat habitat, int buildingPrimary);

    void setSelectedUnits(SparseIntArray selectedUnits);

    void resetSelection();

    void selectAll(boolean selected);

    void disbandUnits();
}
