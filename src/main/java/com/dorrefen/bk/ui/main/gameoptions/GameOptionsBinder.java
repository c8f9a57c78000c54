/*
 * Declares one bind method taking a net handler factory, pop-up settings and two result callbacks.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import app.net.parse.RxNetHandlerFactory;
import app.callback2.ResultCallback;

public interface GameOptionsBinder {
    void bind(RxNetHandlerFactory handler, GemstonePopUpSettings source, ResultCallback updated, ResultCallback updater);
}
