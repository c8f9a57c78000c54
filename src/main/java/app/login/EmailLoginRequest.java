/*
 * Contract for sending an email login check with a password digest and an Action to run
 * afterwards.
 */
package app.login;

import app.callback2.Action;

import com.dorrefen.bk.account.AccountManager;

import app.net.parse.RxNetHandlerFactory;

interface EmailLoginRequest {
    void sendLogin(RxNetHandlerFactory connection, AccountManager account, String email, String hashPassword, Action action);
}
