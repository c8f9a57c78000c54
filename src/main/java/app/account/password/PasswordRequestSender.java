/*
 * Sends the change-password request through the factory's ServerRequestHandler and, when a
 * response arrives, runs the supplied callback without reading the response.
 */
package app.account.password;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class PasswordRequestSender implements PasswordRequestAction {

    @Override
    public void execute(RxNetHandlerFactory factory, AccountManager accountManager, String newPassword, String oldPassword, Action callback) {
        final ServerRequestHandler sender = factory.getRequestHandler();
        // Without a request handler nothing is sent and the callback never runs, so no success
        // dialog appears.
        if (sender != null) {
            sender.requestWithClass(RequestResponse.class,
                    NetworkApi.changePassword(accountManager, newPassword, oldPassword),
                    response -> invokeCallback(callback, (RequestResponse) response),
                    null
            );
        }
    }

    /**
     * The RequestResponse is not read; any response that reaches this handler triggers the
     * callback.
     */
    private static void invokeCallback(Action callback, RequestResponse ignored) {
        callback.call();
    }

}
