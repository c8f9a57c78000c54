/*
 * Implements CastleNamedRequester by building NetworkApi.batchHabitatUnitOrder from the order
 * string and world id, then sending it with both callbacks. When the factory gives no request
 * handler, nothing is sent and neither callback runs.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class CastleNamedRequests implements CastleNamedRequester {

    @Override
    public void batchHabitatUnitOrder(RxNetHandlerFactory unitRequestHandler, String unitOrder, int worldId, ResultCallback onSuccess, ResultCallback onError) {
        final ServerRequestHandler requestHandler = unitRequestHandler.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithCallbacks(NetworkApi.batchHabitatUnitOrder(unitOrder, worldId), onSuccess, onError);
        }
    }
}
