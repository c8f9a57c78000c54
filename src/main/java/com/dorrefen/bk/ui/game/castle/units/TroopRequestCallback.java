package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.callback2.FormattedText;
import app.net.parse.RxNetHandlerFactory;

/**
 * A callback for request data from warring troops.
 */
interface TroopRequestCallback {

	/**
	 * Requests a transit for the given units and reports back to the listener.
	 */
	void requestUnits(RxNetHandlerFactory session, int habitatId, int targetHabitatId, SparseIntArray units, int duration, FormattedText<Integer, SparseIntArray> listener);

}
