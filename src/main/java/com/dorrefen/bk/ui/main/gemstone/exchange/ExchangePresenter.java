/*
 * Lifecycle-aware presenter for the gemstone exchange: it loads exchange data for a session and
 * game model, applies a selection given as a sparse int array, or clears that selection.
 */
package com.dorrefen.bk.ui.main.gemstone.exchange;

import app.callback2.ActionCallback;

import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;

public interface ExchangePresenter extends ViewLifecycle, ActionCallback {

    void clearSelection();

    void applyExchange(SparseIntArray selection);

    void loadExchange(Session session, GameModel gameModel);
}
