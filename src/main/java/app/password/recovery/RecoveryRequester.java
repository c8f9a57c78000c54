/*
 * Sends one NetworkApi.lostPassword request for the given account and e-mail and calls the Action
 * once the handler reports success. The response is cast and ignored, and if getRequestHandler
 * returns null, nothing is sent and the callback never runs.
 */
package app.password.recovery;

import androidx.annotation.NonNull;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class RecoveryRequester {

  public void requestRecovery(
      @NonNull RxNetHandlerFactory session,
      @NonNull String emailString,
      @NonNull AccountManager account,
      @NonNull Action callback) {
    ServerRequestHandler request = session.getRequestHandler();
    if (request != null) {
      request.requestWithSuccess(
          NetworkApi.lostPassword(account, emailString),
          (response) -> runCallback(callback, (BkServerResponse) response));
    }
  }

  private static void runCallback(@NonNull Action callback, BkServerResponse response) {
    callback.call();
  }
}
