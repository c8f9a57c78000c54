/*
 * Builds the request that activates the given buffs in the given habitats for goldCost and sends
 * it through the factory's request handler, then calls onSuccess after a successful response.
 */
package buff;

import android.util.SparseArray;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class BuffRequestSender implements BuffRequester {
    @Override public void send(RxNetHandlerFactory factory, SparseArray<int[]> habitatsAndBuffsIds,
                               int goldCost, Action onSuccess) {
        NetworkAction action = NetworkApi.activateBuffsInHabitats(habitatsAndBuffsIds, goldCost);
        ServerRequestHandler handler = factory.getRequestHandler();
        // With no request handler, nothing is sent and onSuccess never runs.
        if (handler != null) {
            handler.requestWithSuccess(action, response -> invokeCallback(onSuccess, (BkServerResponse) response));
        }
    }

    /**
     * The response is ignored; only the success signal matters.
     */
    private static void invokeCallback(Action onSuccess, @SuppressWarnings("UnusedParameters") BkServerResponse response) {
        onSuccess.call();
    }
}
