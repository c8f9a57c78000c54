/*
 * Calls the change-password view makes on its presenter: supply the account, submit the three
 * fields, and send the confirmed change.
 */
package app.account.password;

import app.view.lifecycle.ViewLifecycle;

import app.callback2.ActionCallback;

import com.dorrefen.bk.account.AccountManager;

public interface PasswordPresenterContract extends ViewLifecycle, ActionCallback {
    void submitPasswordChange();

    void setAccount(AccountManager account);

    void onSubmit(String oldPassword, String newPassword, String confirmPassword);
}
