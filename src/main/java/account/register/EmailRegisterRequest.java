/*
 * Sends the email registration to the server through the session's request handler and passes the
 * outcome to the caller's callbacks. The request comes from NetworkApi.registerEmail with the
 * already hashed password. On success only onSuccess runs and the response content is ignored.
 * When the factory returns no handler, nothing is sent and neither callback runs.
 */
package account.register;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class EmailRegisterRequest implements EmailRegistrar {

    @Override
    public void register(final RxNetHandlerFactory sessionHandlerFactory,
                         final AccountManager accountManager,
                         final String email,
                         final String hash,
                         final NetworkApi.EmailRegisterType registerType,
                         final Action onSuccess,
                         final ResultCallback onFailure) {

        final ServerRequestHandler handler = sessionHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithClass(
                RequestResponse.class,
                NetworkApi.registerEmail(accountManager, email, hash, registerType),
                response -> onSuccess.call(),
                onFailure);
        }
    }
}
