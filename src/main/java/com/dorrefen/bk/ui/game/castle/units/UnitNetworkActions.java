/*
 * Sends unit recall and return commands for a set of selected unit types through the request
 * handler of the given network factory. Each of the four methods builds one NetworkApi request
 * from an id and the selection, and gives requestWithSuccess a handler. That handler passes the
 * same selection set back to the caller's callback and ignores the server response. When the
 * factory has no request handler, nothing is sent and the callback never runs.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.Set;

import app.net.parse.RxNetHandlerFactory;

class UnitNetworkActions implements TroopActionListener {
    @Override // com.dorrefen.bk.ui.game.castle.units.TroopActionListener
    public void recallTroops(RxNetHandlerFactory netHandler, int habitatPublicId,
                                     Set selectedUnits, ResultCallback callback) {
        ServerRequestHandler requestHandler = netHandler.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(
                    NetworkApi.recallAttackingUnitsOfTypes(habitatPublicId, selectedUnits),
                    value -> notifyRecallAttacking(callback, selectedUnits,
                            (BkServerResponse) value)
            );
        }
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.TroopActionListener
    public void sendTroops(RxNetHandlerFactory netHandler, int habitatPublicId,
                            Set selectedUnits, ResultCallback callback) {
        ServerRequestHandler requestHandler = netHandler.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(
                    NetworkApi.recallUnitsOfTypesFromHabitat(habitatPublicId, selectedUnits),
                    value -> notifyRecallUnits(callback, selectedUnits, (BkServerResponse) value)
            );
        }
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.TroopActionListener
    public void returnTroops(RxNetHandlerFactory netHandler, int groupPrimary,
                            Set selectedUnitIds, ResultCallback callback) {
        ServerRequestHandler requestHandler = netHandler.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(
                    NetworkApi.returnUnitsOfTypesFromHabitat(groupPrimary, selectedUnitIds),
                    value -> notifyReturnUnits(callback, selectedUnitIds,
                            (BkServerResponse) value)
            );
        }
    }

    @Override // com.dorrefen.bk.ui.game.castle.units.TroopActionListener
    public void moveTroops(RxNetHandlerFactory netHandler, int groupPrimary,
                                     Set selectedUnits, ResultCallback callback) {
        ServerRequestHandler requestHandler = netHandler.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(
                    NetworkApi.recallDefendingUnitsOfTypes(groupPrimary, selectedUnits),
                    value -> notifyRecallDefending(callback, selectedUnits,
                            (BkServerResponse) value)
            );
        }
    }

    /**
     * The response is not read; the caller only gets back the set it sent, which it can use to
     * update its own selection.
     */
    private static void notifyRecallAttacking(ResultCallback callback, Set selectedUnits,
                                              BkServerResponse response) {
        callback.onResult(selectedUnits);
    }

    private static void notifyRecallDefending(ResultCallback callback, Set selectedUnits,
                                              BkServerResponse response) {
        callback.onResult(selectedUnits);
    }

    private static void notifyRecallUnits(ResultCallback callback, Set selectedUnits,
                                          BkServerResponse response) {
        callback.onResult(selectedUnits);
    }

    private static void notifyReturnUnits(ResultCallback callback, Set selectedUnits,
                                          BkServerResponse response) {
        callback.onResult(selectedUnits);
    }
}
