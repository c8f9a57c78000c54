/*
 * Sends transit requests through the request handler that the passed factory supplies. It loads
 * the visible transits for a set of habitat ids or one habitat's transits, and finishes one
 * transit or a list of them. The factory must be non-null, since every method calls it directly.
 * When it returns no handler, nothing is sent and the callback never runs. Every method uses
 * requestWithSuccess, so no failure callback is given from here.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class CastleNetworkRequests implements CastleNetworkRequester {

    @Override
    public void loadVisibleTransits(RxNetHandlerFactory worldRequestHandler, int[] myHabitatIds, ResultCallback onSuccess) {
        ServerRequestHandler requestHandler = worldRequestHandler.getRequestHandler();
        if (requestHandler != null) {
            // The caller's callback receives the response as delivered by the handler.
            requestHandler.requestWithSuccess(NetworkApi.allVisibleTransits(myHabitatIds), onSuccess);
        }
    }

    @Override
    public void finishTransit(RxNetHandlerFactory worldRequestHandler, int myHabitatId, Transit transit, Action onSuccess) {
        final ServerRequestHandler requestHandler = worldRequestHandler.getRequestHandler();
        if (requestHandler != null) {
            // The response is discarded and onSuccess only learns that the request succeeded. A
            // single transit is sent by its id.
            requestHandler.requestWithSuccess(NetworkApi.finishTransits(myHabitatId, transit.getId()), (value) -> onSuccess.call());
        }
    }

    @Override
    public void finishTransitList(RxNetHandlerFactory worldRequestHandler, int myHabitatId, TransitList transitList, Action onSuccess) {
        final ServerRequestHandler requestHandler = worldRequestHandler.getRequestHandler();
        if (requestHandler != null) {
            // A list is sent by the value of transitList.getNames(), through the same
            // finishTransits builder.
            requestHandler.requestWithSuccess(NetworkApi.finishTransits(myHabitatId, transitList.getNames()), (value) -> onSuccess.call());
        }
    }

    @Override
    public void loadHabitatTransits(RxNetHandlerFactory worldRequestHandler, int habitatId, ResultCallback onSuccess) {
        final ServerRequestHandler requestHandler = worldRequestHandler.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.habitatTransits(habitatId), onSuccess);
        }
    }
}
