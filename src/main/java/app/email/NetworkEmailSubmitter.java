/*
 * Sends the change-email request through the session's server request handler, built from the
 * password, the account's current name and the new email. The given action runs from the response
 * callback; no error callback is passed.
 */
package app.email;

import app.callback2.Action;

import androidx.annotation.NonNull;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

class NetworkEmailSubmitter implements EmailSubmitter {
    @Override
    public void submitEmailChange(RxNetHandlerFactory session, @NonNull AccountManager accountManager, @NonNull final String password, @NonNull String email, @NonNull Action action) {
        final ServerRequestHandler handler = session.getRequestHandler();
        // With no request handler, nothing is sent and the action never runs.
        if (handler != null) {
            handler.requestWithClass(RequestResponse.class, NetworkApi.changeEmail(password, accountManager.getAccount().getName(), email),
                    response -> notifyResult(action, (RequestResponse) response), null);
        }
    }

    private static void notifyResult(@NonNull final Action action, @NonNull final RequestResponse response) {
        // The response is not read; any response delivered to this callback runs the action.
        action.call();
    }
}
