/*
 * View callbacks the login presenter uses to show field errors and a finished login.
 */
package app.login;

import mvp.MvpView;

public interface EmailLoginView extends MvpView {

    void showInvalidEmail();

    void showEmailRequired();

    void showPasswordRequired();

    void onLoggedIn();
}
