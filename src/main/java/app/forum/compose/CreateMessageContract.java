/*
 * Presenter contract for the compose screens: submit sends the entered topic and message, and
 * loadTargets resolves the recipient ids.
 */
package app.forum.compose;

import app.callback2.ActionCallback;

import com.dorrefen.bk.model.Database;

import app.view.lifecycle.ViewLifecycle;

public interface CreateMessageContract extends ViewLifecycle, ActionCallback {
  void submit(String topic, String message);

  void loadTargets(Database database, int[] targetIds);
}
