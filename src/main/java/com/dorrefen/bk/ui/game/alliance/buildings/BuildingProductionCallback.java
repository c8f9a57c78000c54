/*
 * Callback that receives a network handler factory, a habitat id, that habitat's production in a
 * SparseIntArray, and an Action.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import app.callback2.Action;

import android.util.SparseIntArray;

import app.net.parse.RxNetHandlerFactory;

public interface BuildingProductionCallback {
    void onProductionReady(RxNetHandlerFactory handlerFactory, int habitatId, SparseIntArray indexedProduction, Action callback);
}
