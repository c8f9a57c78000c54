/*
 * Callback taking a net handler factory, an action string and a commit action.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

public interface ActionConfirmListener {
  void onConfirm(RxNetHandlerFactory handlerFactory, String action, Action commitAction);
}
