/*
 * Operations the thread screen calls on its presenter: binding to a session and thread, reloading,
 * replying, closing, toggling read state, deleting selected posts and showing details.
 */
package app.forum;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.server.DefaultValues;

import app.view.lifecycle.ViewHost;

interface ForumThreadView extends ViewHost, ActionCallbackBase, ActionCallback {

    void toggleRead();

    void bind(DefaultValues defaults, GameSession session, String threadId);

    void showThreadDetails();

    void openReply();

    void updateFavoriteFeature();

    void onDeleteClicked();

    void reload();

    void toggleClosed();
}
