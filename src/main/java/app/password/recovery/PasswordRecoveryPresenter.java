package app.password.recovery;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;

/**
 * Presenter for the password recovery screen; it checks the email before any request is made.
 */
interface PasswordRecoveryPresenter
    extends
        ViewLifecycle,
        ActionCallback {

  /** Submits email. */
  void submitEmail(String emailString);

  /** Sets account manager to be used to make requests. */
  void setAccount(AccountManager account);
}
