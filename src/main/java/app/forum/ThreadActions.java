/*
 * Server requests on a forum thread; each takes the network session, the thread or post ids, and
 * an Action that callers use as the follow-up step.
 */
package app.forum;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

public interface ThreadActions {
    void refreshThread(RxNetHandlerFactory session, String threadId, Action action);

    void deletePosts(RxNetHandlerFactory session, String threadId, String ids, Action action);

    void setThreadClosed(RxNetHandlerFactory session, String threadId, boolean isClosed, Action action);

    void deleteThread(RxNetHandlerFactory session, String threadId, String reason, Action action);

    void forwardPosts(RxNetHandlerFactory session, String selectedIds, String targetId, Action action);
}
