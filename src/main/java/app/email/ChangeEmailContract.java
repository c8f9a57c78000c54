/*
 * Presenter contract for the change-email screen: lifecycle and action-callback hooks, account
 * setup, input validation and the final server submission.
 */
package app.email;

import app.callback2.ActionCallback;

import androidx.annotation.NonNull;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;

interface ChangeEmailContract extends ViewLifecycle, ActionCallback {

    void setAccount(@NonNull AccountManager accountManager);

    void submit();

    void changeEmail(@NonNull final String email, @NonNull final String confirm, @NonNull final String password);

}
