/*
 * Sends forum thread requests through the request handler from an RxNetHandlerFactory and runs the
 * caller's Action on success. Each public method builds one NetworkApi request and passes it to
 * requestWithSuccess with a lambda that casts the response to BkServerResponse and hands it to a
 * private static callback, which discards the response and calls the Action. If the factory has no
 * handler, the method returns without sending and the Action never runs. No state is kept between
 * calls.
 */
package app.forum;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class ForumThreadRequests implements ThreadActions {

    /**
     * A net request callback which triggers the given callback when the request succeeded.
     *
     * @param onSuccess The callback to call when the request was successful.
     */
    private static void onThreadUpdateRequested(Action onSuccess,
                                                final BkServerResponse ignored) {
        onSuccess.call();
    }

    private static void onPostsForwarded(final Action onSuccess, final BkServerResponse ignored) {
        onSuccess.call();
    }

    private static void onThreadRefreshed(final Action onSuccess, BkServerResponse ignored) {
        onSuccess.call();
    }

    private static void onPostsDeleted(final Action onSuccess, BkServerResponse ignored) {
        onSuccess.call();
    }

    private static void onThreadDeleted(final Action onSuccess, BkServerResponse ignored) {
        onSuccess.call();
    }

    private static void onThreadClosedChanged(final Action onSuccess, BkServerResponse ignored) {
        onSuccess.call();
    }

    /**
     * Marks thread as closed or opens it depending on the flag value assigned to {@param isClosed}.
     *
     * @param netHandlerFactory The net handler in charge to handle the request.
     * @param threadId          thread id
     * @param isClosed          whether the thread is closed
     */
    @Override
    public void setThreadClosed(final RxNetHandlerFactory netHandlerFactory, String threadId, boolean isClosed, Action onSuccess) {
        final ServerRequestHandler handler = netHandlerFactory.getRequestHandler();
        if (handler != null) {
            // Closes the thread when isClosed is true and reopens it when false; onSuccess runs
            // through onThreadClosedChanged.
            handler.requestWithSuccess(NetworkApi.setForumThreadClosed(threadId, isClosed),
                    j -> onThreadClosedChanged(onSuccess, (BkServerResponse) j));
        }
    }

    @Override
    public void deleteThread(RxNetHandlerFactory netHandlerFactory, String statusMessage, String threadId, Action onSuccess) {
        final ServerRequestHandler handler = netHandlerFactory.getRequestHandler();

        if (handler != null) {
            // statusMessage and threadId go in that order to NetworkApi.createForumThread;
            // onSuccess runs through onThreadDeleted.
            handler.requestWithSuccess(NetworkApi.createForumThread(statusMessage, threadId),
                    j -> onThreadDeleted(onSuccess, (BkServerResponse) j));
        }
    }

    @Override
    public void deletePosts(RxNetHandlerFactory netHandlerFactory, String onSuccess, String del, Action event) {
        final ServerRequestHandler handler = netHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.deleteForumMessages(onSuccess, del),
                    j -> onPostsDeleted(event, (BkServerResponse) j));
        }
    }

    @Override
    public void refreshThread(RxNetHandlerFactory netHandlerFactory, String threadId, Action onSuccess) {
        final ServerRequestHandler handler = netHandlerFactory.getRequestHandler();

        if (handler != null) {
            // The Action gets no arguments, so nothing from the fetched response reaches the
            // caller here.
            handler.requestWithSuccess(NetworkApi.forumMessageArray(threadId), j -> onThreadRefreshed(onSuccess, (BkServerResponse) j));
        }
    }

    @Override
    public void forwardPosts(RxNetHandlerFactory netHandlerFactory, String sourceThreadTitle, String destinationThreeId, Action onSuccess) {
        final ServerRequestHandler handler = netHandlerFactory.getRequestHandler();

        if (handler != null) {
            // sourceThreadTitle and destinationThreeId go in that order to
            // changeAllianceThreadTopic.
            handler.requestWithSuccess(NetworkApi.changeAllianceThreadTopic(sourceThreadTitle, destinationThreeId), j -> onPostsForwarded(onSuccess, (BkServerResponse) j));
        }
    }

    /**
     * Unlike the methods above, this one overrides nothing from ThreadActions; title and otherInfo
     * go in that order to createForumMessage.
     */
    public void requestThreadUpdate(RxNetHandlerFactory netHandlerFactory, String title, String otherInfo, Action onSuccess) {
        final ServerRequestHandler handler = netHandlerFactory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.createForumMessage(title, otherInfo), j -> onThreadUpdateRequested(onSuccess, (BkServerResponse) j));
        }
    }
}
