/*
 * Calls a participants screen receives: participants for a session and discussion, sort options, a
 * message text and the empty state.
 */
package app.discussion;

import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;

interface DiscussionParticipantsView extends ViewLifecycle, ActionCallbackBase {
    void showParticipants(Session session, String discussionId, Players.Sorting sorting);

    void showSortingOptions(Players.Sorting option);

    void showMessage(String message);

    void showEmptyState();
}
