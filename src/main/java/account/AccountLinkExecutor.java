/*
 * Contract for sending a request for an account manager and reporting through success and error
 * callbacks.
 */
package account;

import app.callback2.ResultCallback;

import com.dorrefen.bk.account.AccountManager;

import app.net.parse.RxNetHandlerFactory;

public interface AccountLinkExecutor {
  void executeLinkRequest(RxNetHandlerFactory requestHandler, AccountManager accountSource, ResultCallback onSuccess,
                          ResultCallback onError);
}
