/*
 * Sends a dismiss-units request for the selected units and calls the action once the server
 * reports success. With no request handler, nothing is sent and the action is never called.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseArray;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class UnitsListLoader implements SelectionCallback {

	@Override
	public void onSelected(RxNetHandlerFactory session, SparseArray selectedUnits, Action callback) {
		ServerRequestHandler h = session.getRequestHandler();
    if (h != null) {
    	h.requestWithSuccess(NetworkApi.dismissUnitsByOrders(selectedUnits), response -> deliverUnits(callback, (BkServerResponse) response));
    }
	}

	private static void deliverUnits(Action callback, BkServerResponse response)
	{
    // The server response is ignored; only completion is signalled.
    callback.call();
	}

}
