/*
 * Lists the operations a recall presenter offers its view: one-time setup through init, storing
 * troop amounts per key, sending or confirming a recall of unit amounts between two habitats,
 * reloading transits and refreshing the display.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import app.model.collections.GameModel;
import app.model.collections.UnitList;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;

interface RecallUnitsContract extends ViewLifecycle, ActionCallback {

    void requestRecall(int habitatId, int fromHabitat, SparseIntArray actions);

    void refresh();

    void init(Session gameSession, GameModel modifierRegistry, PublicHabitat habitat, TroopType troopType, UnitList unitRegistry, boolean shouldReload);

    void putTroops(String key, SparseIntArray troops);

    void confirmRecall(int fromHabitat, int habitatId, SparseIntArray actions);

    void loadTransits();
}
