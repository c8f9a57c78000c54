/*
 * Sends the two recall requests through the server request handler taken from the factory on each
 * call.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class RecallServiceImpl implements RecallService {
    @Override
    public void recallUnits(RxNetHandlerFactory netHandlerFactory, int[] habitatIds, int[] unitCodes,
                            ResultCallback callback) {
        ServerRequestHandler requestHandler = netHandlerFactory.getRequestHandler();
        // With no request handler nothing is sent and the callback is never called, so a caller
        // waiting on it gets no answer.
        if (requestHandler != null) {
            // recallUnits builds the recallUnitsToHabitats request, while recallUnitsFromHabitats
            // below builds recallStationedUnits; both pass the same arrays through unchanged.
            requestHandler.requestWithSuccess(NetworkApi
                    .recallUnitsToHabitats(habitatIds, unitCodes), callback);
        }
    }

    @Override
    public void recallUnitsFromHabitats(RxNetHandlerFactory netHandlerFactory, int[] habitatIds, int[] unitCodes,
                                        ResultCallback callback) {
        ServerRequestHandler requestHandler = netHandlerFactory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi
                    .recallStationedUnits(habitatIds, unitCodes), callback);
        }
    }
}
