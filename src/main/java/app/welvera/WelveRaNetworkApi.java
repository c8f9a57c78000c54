/*
 * Sends welve-ra requests to the server through the request handler taken from the given context.
 * Each method builds one request with `NetworkApi` and either parses the reply as
 * `BkServerWelveRa` and passes it to a result callback, or only signals completion through an
 * `Action`. When the context has no request handler, nothing is sent and no callback runs, so
 * callers that wait for a callback wait forever in that case.
 */
package app.welvera;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.common.model.BkDeviceDate;

public class WelveRaNetworkApi implements WelveRaApi {

    @Override
    public void saveSupportSettings(RxNetHandlerFactory context, int[] levels, int amount, Action callback) {
        // The context must not be null here; only copyBridge tolerates a null context.
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            // The reply is not inspected here; the callback runs only on the success path that
            // `requestWithSuccess` provides.
            handler.requestWithSuccess(NetworkApi.saveSupportSettings(levels, amount),
                    result -> invokeAfterSend(callback, (BkServerResponse) result));
        }

    }

    /**
     * Receives the parsed response but ignores it and only signals the caller.
     */
    private static void invokeAfterSend(Action callback, BkServerResponse response) {
        callback.call();
    }

    @Override
    public void updateBridge(RxNetHandlerFactory context, int habitatId, String identifier, ResultCallback callback, final ResultCallback errorcallback) {
        ServerRequestHandler handler = context.getRequestHandler();

        if (handler != null) {
            // This is the only request besides `copyBridge` that passes an error callback through;
            // the others send null, so their failures do not reach the caller.
            handler.requestWithClass(BkServerWelveRa.class,
                    NetworkApi.viewSupport(habitatId, identifier),
                    callback,
                    errorcallback);
        }
    }

    @Override
    public void duplicateBridge(RxNetHandlerFactory context, int habitatId, BkDeviceDate dueDate,
                  boolean publish, ResultCallback callback) {
        ServerRequestHandler handler = context.getRequestHandler();

        if (handler != null) {
            // Passing null as the error callback means a failure does not notify the caller.
            handler.requestWithClass(BkServerWelveRa.class,
                    NetworkApi.calculateFromTransits(habitatId, dueDate, publish),
                    callback,
                    null);
        }
    }

    @Override
    public void createBridge(RxNetHandlerFactory context, WelveRaTarget target, BkDeviceDate dueDate, String versionId, boolean publish, ResultCallback callback) {
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            // The target, due date, version id and publish flag all go into one save request.
            handler.requestWithClass(BkServerWelveRa.class,
                    NetworkApi.saveWelveRa(target, dueDate, versionId,
                            publish),
                    callback,
                    null);
        }
    }

    @Override
    public void togglePublish(RxNetHandlerFactory context, int habitatId, ResultCallback callback) {
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            // The reply is parsed into `BkServerWelveRa` so the caller gets the updated state
            // after the publish toggle.
            handler.requestWithClass(BkServerWelveRa.class,
                    NetworkApi.publishSupport(habitatId), callback, null);
        }
    }

    @Override
    public void unpublishBridge(RxNetHandlerFactory context, int habitatId, Action callback) {
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.unpublishSupport(habitatId),
                    response -> invokeAfterFetch(callback, (BkServerResponse) response));
        }
    }

    /**
     * Like the other completion helpers, it drops the response and only runs the action.
     */
    private static void invokeAfterFetch(Action callback, BkServerResponse response) {
        callback.call();
    }

    @Override
    public void loadBridge(RxNetHandlerFactory context, int habitatId, Action callback) {
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.habitatInformation(habitatId),
                    response -> invokeAfterLoad(callback, (BkServerResponse) response));
        }
    }

    private static void invokeAfterLoad(Action callback, BkServerResponse response) {
        callback.call();
    }

    @Override
    public void updateRoundStates(RxNetHandlerFactory context, int[] habitatIds, Action callback) {
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            // All habitat ids go in one request, so one completion call covers the whole array.
            handler.requestWithSuccess(NetworkApi.publishClashes(habitatIds),
                    response -> invokeAfterSelect(callback, (BkServerResponse) response));
        }
    }

    private static void invokeAfterSelect(Action callback, BkServerResponse response) {
        callback.call();
    }

    @Override
    public void reloadRounds(RxNetHandlerFactory context, int habitatId, Action callback) {
        ServerRequestHandler handler = context.getRequestHandler();
        if (handler != null) {
            // Sends a single habitat id, unlike `updateRoundStates`, which sends an array.
            handler.requestWithSuccess(NetworkApi.publishClash(habitatId),
                    response -> invokeAfterDismiss(callback, (BkServerResponse) response));
        }
    }

    private static void invokeAfterDismiss(Action callback, BkServerResponse response) {
        callback.call();
    }

    @Override
    public void copyBridge(RxNetHandlerFactory context, String targetPlayer,
                  long habitatId, int interval, String message,
                  ResultCallback callback, ResultCallback errorCallback) {

        // A null context leaves the handler null, so the call does nothing.
        ServerRequestHandler handler = context != null ? context.getRequestHandler() : null;
        if (handler != null) {
            handler.requestWithClass(BkServerWelveRa.class,
                    NetworkApi.addSupportComment(targetPlayer, habitatId, interval, message),
                    callback,
                    errorCallback);
        }
    }
}
