/*
 * Sends a batch building upgrade request for one building id, key and mode through the factory's
 * server request handler. The caller's callback is passed on for the response.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.ResultCallback;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.model.server.BkServerResponse;

public class NetworkPlayerBuildingRequestSender implements PlayerBuildingRequestSender {

    @Override
    public void sendBuildingRequest(RxNetHandlerFactory factory,
                                    int buildingId, String key, String mode, ResultCallback<BkServerResponse> uiCallback) {
        // A null factory or handler ends the call silently, so uiCallback is never called in that
        // case.
        if (factory == null) return;
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler == null) return;
        handler.requestWithSuccess(NetworkApi.playerBatchBuildingUpgrade(buildingId, key, mode),
                uiCallback);
    }
}
