/*
 * View-lifecycle and action-callback contract that adds a single refresh hook.
 */
package app.listeners;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

public interface RefreshListener extends ViewLifecycle, ActionCallback, ActionCallbackBase {
  void onRefresh();
}
