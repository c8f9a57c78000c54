package app.discussion;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * Both callback interfaces are combined here so one presenter serves as view contract and callback
 * target.
 */
interface DiscussionDetailView extends
        ViewLifecycle,
        ActionCallbackBase,
        ActionCallback {

    /**
     * Mark or unmark the discussion as a favorit discussion.
     */
    void toggleFavorite();

    /**
     * Load a discussion provided as arguments
     *
     * @param defaultValues The default values object
     * @param server        The currently loaded server
     * @param discussionId  The id of the discussion
     */
    void loadDiscussion(DefaultValues defaultValues, GameSession server, String discussionId);

    /**
     * Sends the request for the discussion and removes it from the local database afterwards.
     */
    void reply();

    /**
     * Shows the members of the discussion
     */
    void showMembers();

    /**
     * Reloads the messages from the server.
     */
    void reloadMessages();

    /**
     * Show the menu for showing the discussion title.
     */
    void showTitle();
}
