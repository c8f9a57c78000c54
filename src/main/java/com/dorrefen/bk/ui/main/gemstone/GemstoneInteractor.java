/*
 * Gemstone operations over a network handler factory: loading gemstones, and exchanging a
 * selection given as a sparse int array, each reporting through separate result and error
 * callbacks.
 */
package com.dorrefen.bk.ui.main.gemstone;

import app.callback2.ResultCallback;

import android.util.SparseIntArray;

import app.net.parse.RxNetHandlerFactory;

public interface GemstoneInteractor {

    void loadGemstones(RxNetHandlerFactory netHandler, ResultCallback callback, ResultCallback errorCallback);

    void exchangeGemstones(RxNetHandlerFactory netHandler, SparseIntArray gemstones, ResultCallback callback, ResultCallback errorCallback);
}
