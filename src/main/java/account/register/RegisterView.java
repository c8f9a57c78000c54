/*
 * Callbacks the registration presenter uses to drive the screen: empty-field errors, invalid or
 * mismatched input messages, the Google sign-in and account-conflict steps, account linking, and
 * the final success dialog.
 */
package account.register;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.google.GoogleTokenHelper;

import mvp.MvpView;

interface RegisterView extends MvpView {

    void showEmailMismatch();

    void showPasswordMismatch();

    void showRegisteredDialog();

    void attachGoogleAccount(AccountManager account);

    void startGoogleSignIn();

    void resolveGoogleConflict(GoogleTokenHelper.GoogleAccountCallback callback);

    void showRepeatEmailEmpty();

    void showInvalidEmail();

    void showEmailEmpty();

    void showPasswordEmpty();

    void showRepeatPasswordEmpty();
}
