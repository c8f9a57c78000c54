package app.discussion;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import game.text.StringUtils;

/**
 * Request sender for discussions.
 */
public class DiscussionRequests implements DisposableContainer {
    /**
     * Send a request to unsubscribe a discussion from push.
     *
     * @param context       The runtime and request handler.
     * @param discussionIds The discussion
     * @param onLoad        The success listener.
     * @param onError       The error listener.
     */
    @Override
    public void fetchWithErrorAlt(RxNetHandlerFactory context,
                                  String discussionIds,
                                  final Action onLoad,
                                  ResultCallback onError) {
        // Without a request handler nothing is sent and neither onLoad nor onError is ever called.
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // The single id is wrapped in a one-element array so it goes through the same list
            // formatting as several ids.
            requestHandler.requestWithCallbacks(NetworkApi.unsubscribeDiscussionsFromPush(StringUtils.stringArrayToString(new String[]{discussionIds})),
                    response -> DiscussionRequests.onAlternateLoaded(onLoad, (BkServerResponse) response), onError);
        }
    }

    /**
     * The response body is ignored; any success only triggers onLoad.
     */
    private static void onAlternateLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Send a request to create a discussion.
     *
     * @param context        The runtime and request handler.
     * @param discussionsIds The ids for the new discussion
     * @param onLoad         The success listener.
     */
    @Override
    public void fetchForIds(RxNetHandlerFactory context,
                            int[] discussionsIds,
                            String type,
                            String text,
                            final Action onLoad) {
        // A missing handler silently drops the request; onLoad is not called.
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // No error callback is passed, so a failure never reaches the caller.
            requestHandler.requestWithSuccess(NetworkApi.createDiscussion(type, text, discussionsIds),
                    response -> DiscussionRequests.onIdsLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onIdsLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Send a request to subscribe a discussion for push.
     *
     * @param context        The runtime and request handler.
     * @param discussionsIds The discussion
     * @param onLoad         The success listener.
     * @param onError        The error listener.
     */
    @Override
    public void fetchWithError(RxNetHandlerFactory context,
                               String discussionsIds,
                               final Action onLoad,
                               ResultCallback onError) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // Same one-element array formatting as the unsubscribe request.
            requestHandler.requestWithCallbacks(NetworkApi.subscribeDiscussionsForPush(StringUtils.stringArrayToString(new String[]{discussionsIds})),
                    response -> DiscussionRequests.onSingleLoaded(onLoad, (BkServerResponse) response),
                    onError);
        }
    }

    private static void onSingleLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Send a request to add an entry to a discussion.
     *
     * @param context        The runtime and request handler.
     * @param discussionId   The discussion
     * @param discussionName The text of the entry
     * @param onLoad         The success listener.
     */
    public void fetchPair(RxNetHandlerFactory context,
                          String discussionId,
                          String discussionName,
                          final Action onLoad) {
        // If there is no handler the entry is not sent and onLoad never runs.
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // The second argument is passed as the entry text despite its name.
            requestHandler.requestWithSuccess(NetworkApi.addDiscussionEntry(discussionId, discussionName),
                    response -> DiscussionRequests.onPairLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onPairLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Send a request to unmark a discussion as favorit.
     *
     * @param context        The runtime and request handler.
     * @param discussionsIds The discussion to unmark
     * @param onLoad         The success listener.
     */
    @Override
    public void fetchOne(RxNetHandlerFactory context,
                         String discussionsIds,
                         final Action onLoad) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // This sends a remove-favorite request, which the presenter uses to unfavorite.
            requestHandler.requestWithSuccess(NetworkApi.removeDiscussionFavorite(StringUtils.stringArrayToString(new String[]{discussionsIds})),
                    response -> DiscussionRequests.onBatchLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onBatchLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Sends a mark-favorite request for the id; the presenter uses it to favorite.
     */
    @Override
    public void fetchMessages(RxNetHandlerFactory context, String discussionIds, final Action onLoad) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.markDiscussionFavorite(StringUtils.stringArrayToString(new String[]{discussionIds})),
                    response -> onMessagesLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onMessagesLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Requests the discussion by id without list formatting, unlike the favorite calls.
     */
    @Override
    public void fetchDiscussion(RxNetHandlerFactory context, String discussionIds, final Action onLoad) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.discussion(discussionIds),
                    response -> onPageLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onPageLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Create a deletion request which mark the discussion to be deleted.
     * @param context        The runtime.
     * @param discussionsIds The discussions which should be deleted.
     * @param onLoad         The on-load callback.
     */
    @Override
    public void fetchUser(RxNetHandlerFactory context, String discussionsIds, final Action onLoad) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // The ids are passed as given; callers must format them themselves.
            requestHandler.requestWithSuccess(NetworkApi.releaseFromMessages(discussionsIds),
                    response -> DiscussionRequests.onGroupLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onGroupLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }

    /**
     * Send a request for the message titles.
     */
    @Override
    public void fetchAll(RxNetHandlerFactory context, final Action onLoad) {
        // Without a request handler onLoad is never called.
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.messageTitleArray(),
                    response -> DiscussionRequests.onAllLoaded(onLoad, (BkServerResponse) response));
        }
    }

    private static void onAllLoaded(Action onLoad, BkServerResponse response) {
        onLoad.call();
    }
}
