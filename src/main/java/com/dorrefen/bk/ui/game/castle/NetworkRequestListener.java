/*
 * Sends one network request through a factory and reports the outcome to a success or an error
 * callback.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.ResultCallback;

import com.dorrefen.bk.net.NetworkAction;

import app.net.parse.RxNetHandlerFactory;

public interface NetworkRequestListener {
    void onNetworkRequest(
        RxNetHandlerFactory factory,
        NetworkAction request,
        ResultCallback onSuccess,
        ResultCallback onError
    );
}
