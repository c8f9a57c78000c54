/*
 * Sends any NetworkAction through the factory's request handler with both callbacks. A null
 * factory or a missing handler makes the call do nothing, so neither callback fires.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.ServerRequestHandler;

public class RxRequestHelper implements NetworkRequestListener {

    @Override
    public void onNetworkRequest(RxNetHandlerFactory factory, NetworkAction networkAction, ResultCallback onSuccess, ResultCallback onFailure) {
        if (factory != null) {
            ServerRequestHandler requestHandler = factory.getRequestHandler();
            if (requestHandler != null) {
                requestHandler.requestWithCallbacks(networkAction, onSuccess, onFailure);
            }
        }
    }

}
