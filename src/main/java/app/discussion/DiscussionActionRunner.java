package app.discussion;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

/** Describes an action on a discussion that takes three strings. */
interface DiscussionActionRunner {
    /**
     * The discussion id, name and type are all passed as strings along with the callback.
     */
    void performAction(RxNetHandlerFactory context, String discussionId, String name,  String type,  Action onLoad);
}
