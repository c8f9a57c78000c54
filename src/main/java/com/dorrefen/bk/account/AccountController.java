/*
 * Runs the Apple, Facebook and Google sign-in flows and applies their results. Each entry point
 * hands a LoginCallback to a helper. The callback's onAccountReceived stores the account through
 * the session's AccountManager and posts LoginCompletedEvent and AccountChangedEvent, while
 * onError dismisses the progress dialog and reports the failure. The progress dialog is one shared
 * field: onCancel shows it, and onSuccess, errors and account changes dismiss it. The Apple helper
 * created in the constructor is released by onDestroy.
 */
package com.dorrefen.bk.account;

import com.facebook.CallbackManager;
import com.dorrefen.bk.account.apple.AppleSignInHelper;
import com.dorrefen.bk.account.google.GoogleTokenHelper;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.bk.view.dialog.DialogView;
import com.dorrefen.bk.view.dialog.ProgressDialog;

import events.AccountChangedEvent;
import events.LoginCompletedEvent;
import app.ui.base.FragmentUtils;
import app.support.GameSession;
import app.support.StringIds;
import host.ActivityHost;
import login.FacebookSignInHelper;
import app.net.parse.ThrowableConsumerProvider;
import org.greenrobot.eventbus.EventBus;
import app.errors.ThrowableConsumer;

/**
 * Holder class to hide the handling of the login flow complexity.
 */

public class AccountController {

    private final GameSession application;
    private final BkBaseActivity activity;
    private final GoogleTokenHelper host;
    private final ThrowableConsumerProvider activityResultProvider;

    private final AppleSignInHelper commandHelper;

    private DialogView dialog;

    /**
     * The activity comes from the Google helper. When it is null the session also stays null, so
     * login and the account-change handling do nothing and start returns early.
     */
    public AccountController(GoogleTokenHelper host, androidx.activity.result.ActivityResultCaller resultCaller,
                             ThrowableConsumerProvider activityResultProvider) {
        this.activity = host.getActivity();
        this.host = host;
        this.application = activity != null ? (GameSession) activity.getApplicationContext() : null;
        this.commandHelper = new AppleSignInHelper(application, activity, resultCaller);
        this.activityResultProvider = activityResultProvider;
    }

    /**
     * With a failed command, the error goes to the current ThrowableConsumer wrapped in a
     * NetworkClientCommand, and message is unused. Without a command, a plain error dialog shows
     * the message string. Nothing is shown once the activity is finishing.
     */
    private void showCommandError(ClientCommand command, int message) {
        if (activity != null && !activity.isFinishing()) {
            if (command != null) {
                final ThrowableConsumer consumer = activityResultProvider.getConsumer();
                if (consumer != null) {
                    consumer.handleCommand(new NetworkClientCommand(command), null);
                }
            } else {
                new AlertDialogFactory.Builder()
                        .setTitleResId(StringIds.dialog_error_title)
                        .setMessageText(activity.getString(message))
                        .setPositiveButtonResId(StringIds.dialog_ok)
                        .create(activity).show();
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onLoginSuccess() {
        dismissDialog();
        EventBus.getDefault().post(new LoginCompletedEvent());
    }

    /**
     * The account becomes current before it is saved, then the dialog closes and the two events
     * follow. The source value each flow passes travels in AccountChangedEvent.
     */
    private void onAccountChanged(Account account, int accountChangeSource) {
        if (application != null) {
            final AccountManager accountManager = application.accountManager;
            if (accountManager != null) {
                accountManager.setAccount(account);
                application.accountManager.saveAccount(account);
                dismissDialog();
                EventBus.getDefault().post(new LoginCompletedEvent());
                EventBus.getDefault().post(new AccountChangedEvent(accountChangeSource));
            }
        }
    }

    private void showLoginDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Reuses a dialog that is still showing, so repeated cancels don't stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog.Builder(activity).setMessage(activity.getString(StringIds.dialog_loading)).build();
            dialog.show();
        }
    }

    public void start() {
        if (activity != null) {
            // Clears any callback left from an earlier sign-in before registering a new one.
            // Accounts from this path are reported with source 3.
            commandHelper.clearCallback();
            commandHelper.startSignIn(new LoginCallback() {
                @Override
                public void onError(ClientCommand command) {
                    onLoginSuccess();
                    showCommandError(command, StringIds.login_failed);
                }

                @Override
                public void onAccountReceived(Account account) {
                    onAccountChanged(account, 3);
                }
            });
        }
    }

    public void login(final ActivityHost activityHost, final FragmentUtils fragmentUtils, CallbackManager callbackManager,
                      final boolean logoutOnComplete) {
        if (application != null) {
            new FacebookSignInHelper(activityHost, application, fragmentUtils).start(new LoginCallback() {
                @Override
                public void onError(ClientCommand command) {
                    onLoginSuccess();
                    showCommandError(command, StringIds.login_failed);
                }

                @Override
                public void onComplete() {
                    // When Facebook completes with logoutOnComplete set, the account manager logs
                    // out, which resets it to a device account, and the dialog is dismissed.
                    if (logoutOnComplete && application.accountManager != null) {
                        application.accountManager.logout(host);
                        onLoginSuccess();
                    }
                }

                @Override
                public void onAccountReceived(Account account) {
                    onAccountChanged(account, 2);
                }
            }, callbackManager);
        }
    }

    public void fetchAccountInfo() {
        // Uses the Google helper. Failures report google_login_failed instead of login_failed, and
        // received accounts use source 1.
        host.start(null, new LoginCallback() {
            @Override
            public void onError(ClientCommand command) {
                onLoginSuccess();
                showCommandError(command, StringIds.google_login_failed);
            }

            @Override
            public void onAccountReceived(Account account) {
                onAccountChanged(account, 1);
            }
        });
    }

    public void onDestroy() {
        commandHelper.dispose();
    }

    /**
     * An inner class, so the default onCancel and onSuccess can reach this controller's dialog.
     * Only onError and onAccountReceived must be supplied.
     */
    public abstract class LoginCallback {
        public abstract void onError(ClientCommand command);

        public void onComplete() {}

        public void onCancel() {
            showLoginDialog();
        }

        public void onSuccess() {
            dismissDialog();
        }

        public abstract void onAccountReceived(Account account);
    }
}
