/*
 * Implements every forum call the same way: take the request handler from the factory, build one
 * request from NetworkApi, and give requestWithSuccess a lambda. The lambda casts the response and
 * passes it to a static helper that only runs onComplete, ignoring the response itself. When the
 * factory has no handler, nothing is sent and onComplete is never called, so callers cannot rely
 * on the callback firing.
 */
package forum;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import game.text.StringUtils;

public class ForumNetworkImpl implements ForumNetwork {

    /**
     * Completion helper for loadPosts. Like the other helpers, it drops the response and only runs
     * onComplete.
     */
    private static void invokeThreadDone(Action onComplete, BkServerResponse response) {
        onComplete.call();
    }

    @Override
    public void loadThread(RxNetHandlerFactory handlerFactory, String threadId, Action onComplete) {
        final ServerRequestHandler requestHandler = handlerFactory.getRequestHandler();
        if (requestHandler != null) {
            // The single id is wrapped in a one-element array so it goes through the same
            // array-to-string conversion used for id lists.
            requestHandler.requestWithSuccess(NetworkApi.removeForumThreadFavorite(StringUtils.stringArrayToString(new String[]{threadId})), response -> invokeLoadDone(onComplete, (BkServerResponse) response));
        }
    }

    private static void invokeLoadDone(Action onComplete, BkServerResponse response) {
        onComplete.call();
    }

    @Override
    public void hideThread(RxNetHandlerFactory handlerFactory, String threadId, Action onComplete) {
        final ServerRequestHandler requestHandler = handlerFactory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.markForumThreadFavorite(StringUtils.stringArrayToString(new String[]{threadId})), response -> invokeHideDone(onComplete, (BkServerResponse) response));
        }
    }

    private static void invokeHideDone(Action onComplete, BkServerResponse response) {
        onComplete.call();
    }

    @Override
    public void loadAllThreads(RxNetHandlerFactory handlerFactory, Action onComplete) {
        final ServerRequestHandler requestHandler = handlerFactory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.forumThreadArray(), response -> invokeAllDone(onComplete, (BkServerResponse) response));
        }
    }

    private static void invokeAllDone(Action onComplete, BkServerResponse response) {
        onComplete.call();
    }

    @Override
    public void loadPosts(RxNetHandlerFactory handlerFactory, String threadIds, Action onComplete) {
        final ServerRequestHandler requestHandler = handlerFactory.getRequestHandler();
        if (requestHandler != null) {
            // threadIds arrives already joined; the presenter builds it with
            // StringUtils.collectionToString.
            requestHandler.requestWithSuccess(NetworkApi.deleteForumThreads(threadIds), response -> invokeThreadDone(onComplete, (BkServerResponse) response));
        }
    }
}
