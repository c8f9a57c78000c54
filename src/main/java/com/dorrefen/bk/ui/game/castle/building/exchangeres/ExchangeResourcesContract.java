/*
 * Defines the presenter side of the resource exchange screen, which receives confirm taps, slider
 * changes and unit choices from the view.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import android.util.SparseIntArray;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;

interface ExchangeResourcesContract extends ViewLifecycle, ActionCallback {
    void confirmExchange();

    void setAmounts(SparseIntArray totalAmounts);

    void setTransportAmounts(SparseIntArray transportQuantities);

    /**
     * marketSlotCount is stored as the market distance used for transport duration.
     */
    void init(Session session, GameModel gameModel, int resourceId, int marketSlotCount);
}
