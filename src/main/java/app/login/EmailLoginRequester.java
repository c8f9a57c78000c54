/*
 * Sends the checkLogin request through the connection's request handler and runs the given Action
 * from the success handler.
 */
package app.login;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

public class EmailLoginRequester implements EmailLoginRequest {

    @Override
    public void sendLogin(RxNetHandlerFactory connection, final AccountManager accountManager, final String email, final String digest, final Action callback) {
        ServerRequestHandler requestHandler = connection.getRequestHandler();

        // Without a request handler nothing is sent and the callback never runs.
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(
                    NetworkApi.checkLogin(accountManager, email, digest),
                    input -> invokeCallback(callback, (BkServerResponse) input));
        }
    }

    private static void invokeCallback(Action callback, BkServerResponse bkServerResponse) {
        callback.call();
    }
}
