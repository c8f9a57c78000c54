/*
 * Sends exchange requests through the request handler of the given factory and runs the callback
 * after a successful response. When the factory returns no handler, nothing is sent and the
 * callback never runs, so the caller never reloads. Each response is cast to BkServerResponse and
 * otherwise ignored, and the callback receives no data.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import exchange.gold.ExchangeApi;

final class ExchangeResourcesNetwork implements ExchangeApi {
    @Override
    public void requestExchange(@NonNull final RxNetHandlerFactory netHandler,
                                final int habitatId,
                                final int targetId,
                                final SparseIntArray resourceIds,
                                final SparseIntArray transports,
                                @NonNull final Action callback) {
        final ServerRequestHandler dataHandler = netHandler.getRequestHandler();
        if (dataHandler != null) {
            // The target resource, the chosen resource amounts and the transport units go in a
            // single request.
            dataHandler.requestWithSuccess(NetworkApi.tradeResources(habitatId, targetId, resourceIds,
                    transports), response -> onResourcesExchanged(callback, (BkServerResponse) response));
        }
    }

    /**
     * The response body is not read. Success alone triggers the callback, which the presenter uses
     * to reload its data.
     */
    private static void onResourcesExchanged(@NonNull final Action callback,
                                             final BkServerResponse response) {
        callback.call();
    }

    @Override
    public void requestConquestExchange(@NonNull final RxNetHandlerFactory netHandler,
                                        final int habitatId,
                                        final SparseIntArray resourceIds,
                                        @NonNull final Action callback) {
        final ServerRequestHandler dataHandler = netHandler.getRequestHandler();
        if (dataHandler != null) {
            // Conquest trades send neither a target resource nor transport units.
            dataHandler.requestWithSuccess(NetworkApi.tradeConquestPoints(habitatId, resourceIds),
                    response -> onConquestPointsExchanged(callback, (BkServerResponse) response));
        }
    }

    private static void onConquestPointsExchanged(@NonNull final Action callback,
                                                  final BkServerResponse response) {
        callback.call();
    }
}
