/*
 * Sends an email-change request; the caller supplies the session, account, encoded password, new
 * email and an action to run on completion.
 */
package app.email;

import app.callback2.Action;

import androidx.annotation.NonNull;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;

interface EmailSubmitter {

    void submitEmailChange(@NonNull final RxNetHandlerFactory session, @NonNull final AccountManager accountManager, @NonNull final String confirmPassword, @NonNull final String email, @NonNull final Action action);
}
