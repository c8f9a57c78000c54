/*
 * Declares three callbacks for guest account outcomes: a selection with a value, an error with a
 * code and message, and a removal with a message. Each one also receives the network handler
 * factory, the account manager and a ResultCallback.
 */
package com.dorrefen.bk.ui.main.guestaccount;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;

public interface GuestAccountCallbacks {

    void onGuestAccountSelected(RxNetHandlerFactory netHandlerFactory,
                                AccountManager account,
                                String value,
                                ResultCallback callback);

    void onGuestAccountError(RxNetHandlerFactory netHandlerFactory,
                             AccountManager account,
                             int code,
                             String message,
                             ResultCallback callback);

    void onGuestAccountRemoved(RxNetHandlerFactory netHandlerFactory,
                               AccountManager account,
                               String message,
                               ResultCallback callback);
}
