/*
 * Sends the clashes request through the factory's ServerRequestHandler. On success it calls the
 * given action, ignoring the response body.
 */
package lorsabex;

import app.callback2.Action;

import androidx.annotation.NonNull;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

class RequestRunnerImpl implements RequestRunner {

    @Override
    public void execute(@NonNull RxNetHandlerFactory requestHandlerFactory, @NonNull Action action) {

        final ServerRequestHandler requestHandler = requestHandlerFactory.getRequestHandler();

        // With no handler from the factory, nothing is sent and the action never runs. Only the
        // success path calls the action.
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.clashes(), response -> invokeCallback(action, (BkServerResponse) response));
        }

    }

    private static void invokeCallback(@NonNull Action action, @SuppressWarnings("unused") @NonNull BkServerResponse response) {
        action.call();
    }
}
