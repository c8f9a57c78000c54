package app.password.recovery;

import mvp.MvpView;

/**
 * View contract the recovery presenter drives; each call reports one outcome of a submit.
 */
public interface PasswordRecoveryView
    extends
        MvpView {

  /** Shows error of entering invalid email. */
  void showInvalidEmailError();

  /** Shows error of entering empty email. */
  void showEmptyEmailError();

  /** Shows result of successful request. */
  void onRecoverySent();
}
