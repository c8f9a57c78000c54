/*
 * Display callbacks the presenter uses for field errors, the mismatch message and both dialogs.
 */
package app.email;

import mvp.MvpView;

public interface ChangeEmailView extends MvpView {

    void showEmptyPasswordError();

    void showConfirmDialog();

    void showEmptyEmailError();

    void showPasswordDialog();

    void showEmptyConfirmError();

    void showInvalidEmailError();
}
