/*
 * Presenter contract for email login: takes the account manager and the submitted credentials,
 * plus inherited lifecycle and callback methods.
 */
package app.login;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;

interface EmailLoginPresenter extends ViewLifecycle, ActionCallback {

    void setAccount(AccountManager accountManager);

    void onSubmit(String email, String password);
}
