/*
 * Checks a submitted e-mail and, if it passes, has a RecoveryRequester send the recovery request.
 * The session arrives through onResult, the account through setAccount and the view through
 * attachObserver, and submitEmail needs all three. The checks run in order: blank input, then
 * Android's EMAIL_ADDRESS pattern, then whether session and account are present, and a missing
 * session or account fails silently.
 */
package app.password.recovery;

import android.util.Patterns;

import androidx.annotation.NonNull;

import app.net.parse.RxNetHandlerFactory;

import mvp.MvpView;

import com.dorrefen.bk.account.AccountManager;

import game.text.StringUtils;

class PasswordRecoveryPresenterImpl
    implements
        PasswordRecoveryPresenter {

  private RxNetHandlerFactory session;
  private PasswordRecoveryView view;
  private AccountManager account;

  private final RecoveryRequester requester = new RecoveryRequester();

  @Override
  public void onResult(@NonNull RxNetHandlerFactory session) {
    this.session = session;
  }

  public void setView(PasswordRecoveryView view) {
    this.view = view;
  }

  @Override
  public void onDestroyView() {
    this.view = null;
  }

  @Override
  public void attachObserver(MvpView observer) {
    setView((PasswordRecoveryView) observer);
  }

  @Override
  public void submitEmail(String emailString) {
    if (view != null) {
      if (StringUtils.isBlank(emailString)) {
        view.showEmptyEmailError();
      } else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
        view.showInvalidEmailError();
      } else if (session != null
          && account != null) {
        // view::onRecoverySent binds the view held at this moment, so a later onDestroyView does
        // not stop the callback from reaching it.
        requester.requestRecovery(session, emailString, account, view::onRecoverySent);
      }
    }
  }

  @Override
  public void setAccount(@NonNull AccountManager account) {
    this.account = account;
  }
}
