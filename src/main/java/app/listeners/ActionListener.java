package app.listeners;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface ActionListener {
  /**
   * Runs the action through the factory and reports success to the callback.
   */
  void onAction(RxNetHandlerFactory handlerFactory, ResultCallback<Boolean> callback);
}
