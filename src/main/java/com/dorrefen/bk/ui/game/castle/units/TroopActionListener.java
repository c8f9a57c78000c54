/*
 * Callback contract for four troop actions: send, recall, return and move. Each takes the request
 * factory, a habitat id, a set of units and a result callback.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import java.util.Set;

/**
 * A callback for actions on troops.
 */
interface TroopActionListener {

	void sendTroops(RxNetHandlerFactory session, int habitatId, Set units, ResultCallback callback);
	void recallTroops(RxNetHandlerFactory session, int habitatId, Set units, ResultCallback callback);
	void returnTroops(RxNetHandlerFactory session, int habitatId, Set units, ResultCallback callback);
	void moveTroops(RxNetHandlerFactory session, int habitatId, Set units, ResultCallback callback);
}
