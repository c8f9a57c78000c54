/*
 * Asks the server, through the factory's request handler, to activate a buff for a habitat tile.
 * On success the response is ignored and only onComplete runs; failures go to onFailure. When the
 * factory has no handler, nothing is sent and neither callback runs.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class BuffNetworkRequests implements BuffActionListener {

    @Override
    public void onBuffAction(RxNetHandlerFactory factory, OwnedHabitat playerHabitat, Buff buff, int tileId, Action onComplete, ResultCallback onFailure) {
        ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithCallbacks(NetworkApi.activateBuff(playerHabitat, buff, tileId), response -> {
                onComplete.call();
            }, onFailure);
        }
    }
}
