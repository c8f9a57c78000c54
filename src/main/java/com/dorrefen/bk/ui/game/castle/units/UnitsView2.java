/*
 * Contract for a lifecycle-aware view that toggles loading and shows a unit-count map, a castle's
 * transit units, or an empty state.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.model.collections.GameModel;

import com.dorrefen.bk.model.habitat.OwnedHabitat;

import app.view.lifecycle.ViewLifecycle;

public interface UnitsView2 extends ViewLifecycle, ActionCallback, ActionCallbackBase {
    void setLoading(boolean isLoading);

    void showUnits(SparseIntArray units);

    void showTransitUnits(GameModel treeLevels, OwnedHabitat castle, int habitatId);

    void showEmpty();
}
