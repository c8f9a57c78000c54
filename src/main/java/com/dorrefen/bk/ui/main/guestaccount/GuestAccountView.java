/*
 * Declares what the guest account view shows: a world account built from session, server world and
 * account manager, plus loading, error and content states. It builds on view lifecycle and action
 * callbacks.
 */
package com.dorrefen.bk.ui.main.guestaccount;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerWorld;

public interface GuestAccountView extends ViewLifecycle, ActionCallback {

    void showWorldAccount(Session worldModel,
                          BkServerWorld server,
                          AccountManager account);

    void showLoading();

    void showAccountError();

    void showError(int errorId);

    void showContent();

    void hideLoading();

}
