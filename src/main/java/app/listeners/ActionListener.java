package app.listeners;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface ActionListener {
  /**
   * Runs the action through the factory and hands the result to the callback.
   */
  void onAction(RxNetHandlerFactory handlerFactory, ResultCallback<Object> callback);
}
