/*
 * Single-method callback taking a network handler factory, the int array rss, and a ResultCallback
 * to report the outcome.
 */
package com.dorrefen.bk.ui.game.alliance.buildings.donation;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.ResultCallback;

public interface DonationListener {
    void donate(RxNetHandlerFactory net, int[] rss, ResultCallback done);
}
