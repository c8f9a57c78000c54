/*
 * Abstracts sending a password change so the presenter reaches the server through one method.
 */
package app.account.password;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;

interface PasswordRequestAction {
    void execute(RxNetHandlerFactory factory, AccountManager accountManager, String newPassword, String oldPassword, Action callback);
}
