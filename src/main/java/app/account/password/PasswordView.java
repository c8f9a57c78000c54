/*
 * Callbacks the presenter uses to show field errors, the confirmation and success dialogs, and the
 * mismatch message.
 */
package app.account.password;

import mvp.MvpView;

public interface PasswordView extends MvpView {
    void showOldPasswordError();

    void showSuccessDialog();

    void showConfirmPasswordError();

    void showNewPasswordError();

    void showMismatchDialog();

    void showPasswordMismatchError();
}
