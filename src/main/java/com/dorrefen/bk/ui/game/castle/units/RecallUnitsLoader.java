/*
 * Sends a start-transit request for the given habitats and counts. Once the server answers
 * successfully, it reports the target id and the same counts back through the callback.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.callback2.FormattedText;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class RecallUnitsLoader implements TroopRequestCallback {

	@Override
	public void requestUnits(RxNetHandlerFactory session, int habitatId, int targetHabitatId, SparseIntArray counts, int unitCount, FormattedText<Integer, SparseIntArray> callback) {
		ServerRequestHandler h = session.getRequestHandler();
    // With no request handler, no request is sent and the callback never fires.
    if (h != null) {
    	h.requestWithSuccess(NetworkApi.startTransit(habitatId, targetHabitatId, counts, unitCount), response -> deliverUnits(callback, targetHabitatId, counts, (BkServerResponse) response));
    }
	}

	private static void deliverUnits(FormattedText<Integer, SparseIntArray> callback, int targetHabitatId, SparseIntArray counts, BkServerResponse response)
	{
		// The response is not read; the callback receives the values that were passed in.
		callback.accept(targetHabitatId, counts);
	}
}
