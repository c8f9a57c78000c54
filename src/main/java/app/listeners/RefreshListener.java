package app.listeners;

import callbacks.ActionCallback;
import callbacks.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

public interface RefreshListener extends ViewLifecycle, ActionCallback, ActionCallbackBase {
  /**
   * Asks the view to reload its content.
   */
  void onRefresh();
}
