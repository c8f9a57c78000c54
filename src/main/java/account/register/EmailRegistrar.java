/*
 * Sends an email registration: the caller supplies the session, account, address, password hash
 * and register type, and receives the outcome through a success action and a failure callback.
 */
package account.register;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.net.NetworkApi;

interface EmailRegistrar {
    void register(RxNetHandlerFactory sessionHandlerFactory,
                  AccountManager accountManager,
                  String email,
                  String hash,
                  NetworkApi.EmailRegisterType registerType,
                  Action onSuccess,
                  ResultCallback onFailure);
}
