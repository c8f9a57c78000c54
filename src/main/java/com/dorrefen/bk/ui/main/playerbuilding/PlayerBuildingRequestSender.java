/*
 * Contract for sending one building request with a callback for the server response; the network
 * implementation uses the factory's request handler.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.ResultCallback;
import com.dorrefen.bk.model.server.BkServerResponse;

public interface PlayerBuildingRequestSender {

    void sendBuildingRequest(RxNetHandlerFactory factory,
                             int buildingId, String key, String mode, ResultCallback<BkServerResponse> uiCallback);
}
