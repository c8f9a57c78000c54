/*
 * Combines the view lifecycle and action callbacks with notifications for load completion, session
 * changes, and defaults that arrive alongside a session.
 */
package tournament;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

public interface GameScreenListener extends ViewLifecycle, ActionCallback {

    void onLoadFinished();

    void onSessionUpdated(Session session);

    void onDefaultsUpdated(Session session, DefaultValues defaults);
}
