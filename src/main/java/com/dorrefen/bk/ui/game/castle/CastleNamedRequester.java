/*
 * Declares one call that sends a habitat unit order string for a world, with success and error
 * callbacks.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

/**
 * Contract for all CastleFragment2 named requests
 */
public interface CastleNamedRequester {

    void batchHabitatUnitOrder(RxNetHandlerFactory unitRequestHandler, String unitOrder, int worldId, ResultCallback onSuccess, ResultCallback onError);
}
