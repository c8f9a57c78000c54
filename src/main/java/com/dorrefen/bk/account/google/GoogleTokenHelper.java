/*
 * Drives the server side of Google login once a subclass holds a GoogleAccount. The account is
 * first checked with checkGoogleLogin. If that fails with "Login does not exist.", a dialog offers
 * linking through changeAccountToGoogle. Both paths end in onLoginSucceeded or onLoginFailed.
 * Listener and callback are shared state: start sets them before sign-in begins and dispose clears
 * them together with the activity. Every notification checks them for null, so results arriving
 * after dispose reach neither of them.
 */
package com.dorrefen.bk.account.google;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.account.AccountController;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.RxNetworkHandler;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import rxutil.DisposableUtils;
import io.reactivex.disposables.CompositeDisposable;
import org.greenrobot.eventbus.EventBus;
import events.LoginStateEvent;
import app.log.Logger;

/**
 * Base for Google login flows. A subclass obtains an account in startSignIn(), and signUp checks it with
 * the server. When the server reports the login as unknown, the user is offered to link it. Both
 * listener and callback are told of success and failure.
 */
public abstract class GoogleTokenHelper {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    protected final GameSession app;

    /**
     * Not final because dispose clears it; showCreateAccountDialog checks for null.
     */
    protected BkBaseActivity activity;

    private GoogleAccountCallback listener;

    private AccountController.LoginCallback callback;

    GoogleTokenHelper(@NonNull BkBaseActivity activity) {
        this.app = activity.getGameApplication();
        this.activity = activity;
    }

    public abstract void startSignIn();

    public abstract void showError();

    /**
     * Results arrive asynchronously through the callbacks registered in createAccount.
     */
    void signUp(final GoogleAccount googleAccount) {
        createAccount(googleAccount);
    }

    /**
     * Order is listener, then the subclass's own error display, then the login callback with the
     * command.
     */
    void onLoginFailed(ClientCommand error) {
        if (listener != null) {
            listener.onError();
        }
        showError();
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Runs only from the dialog's positive button. A new request handler is built for this
     * activity on each call.
     */
    private void linkAccount(final GoogleAccount googleAccount) {
        if (app != null && app.accountManager != null) {
            NetworkAction networkAction =
                    NetworkApi.changeAccountToGoogle(googleAccount.getAccessToken(),
                            true, app.accountManager);
            ServerRequestHandler requestHandler =
                    RxNetworkHandler.RxNetworkHandlerBuilder.create(app)
                                                            .forActivity(activity)
                                                            .build();
            if (requestHandler != null) {
                requestHandler.requestWithCallbacks(networkAction,
                        r -> onAccountLinked(googleAccount, (BkServerResponse) r),
                        e -> onLinkFailed((Throwable) e));
            }
        }
    }

    public abstract void onCleanup();

    private void onAccountLinked(GoogleAccount account, BkServerResponse response) {
        onLoginSucceeded(account);
    }

    /**
     * The throwable is dropped; listener and callback receive an empty ClientCommand with no
     * server message.
     */
    private void onLinkFailed(Throwable throwable) {
        onLoginFailed(ClientCommand.Builder.builder().build());
    }

    private void createAccount(final GoogleAccount account) {
        // If there is no AccountManager, or the builder returns no handler, nothing is sent and
        // neither listener nor callback hears back.
        if (app != null && app.accountManager != null) {
            AccountManager accountManager = app.accountManager;
            NetworkAction networkAction =
                    NetworkApi.checkGoogleLogin(accountManager, account.getAccessToken());
            ServerRequestHandler requestHandler =
                    RxNetworkHandler.RxNetworkHandlerBuilder.create(app)
                                                            .forActivity(activity)
                                                            .build();
            if (requestHandler != null) {
                requestHandler.requestWithCallbacks(
                        networkAction,
                        r -> onAccountCreated(account, (BkServerResponse) r),
                        e -> onCreateFailed(account, (Throwable) e));
            }
        }
    }

    private void onAccountCreated(GoogleAccount account, BkServerResponse response) {
        onLoginSucceeded(account);
    }

    private void onCreateFailed(GoogleAccount account, Throwable throwable) {
        handleLoginError(throwable, account);
    }

    /**
     * Only a ClientCommand that is the direct cause is handled. A null throwable, another cause,
     * or a top-level ClientCommand is reported as a failure with an empty ClientCommand.
     */
    private void handleLoginError(Throwable t, GoogleAccount googleAccount) {
        ClientCommand errorCommand = null;
        if (t != null && t.getCause() instanceof ClientCommand) {
            errorCommand = (ClientCommand) t.getCause();
        }

        if (errorCommand != null) {
            try {
                // Exact match: only this reply offers linking; every other server message fails
                // the login.
                if ("Login does not exist.".equals(errorCommand.serverMessage)) {
                    showCreateAccountDialog(googleAccount);
                } else {
                    onLoginFailed(errorCommand);
                }
            } catch (Exception e) {
                onLoginFailed(errorCommand);
                Logger.forTag("GoogleLoginHandler")
                      .error(e.getMessage());
            }
        } else {
            onLoginFailed(ClientCommand.Builder.builder().build());
        }
    }

    private void showCreateAccountDialog(final GoogleAccount googleAccount) {
        // After dispose the activity is null, so no dialog appears and nothing is reported.
        if (activity != null) {
            new AlertDialogFactory.Builder().setTitleResId(StringIds.google_login_title)
                         .setMessageResId(StringIds.google_login_missing_message)
                         .setPositiveButton(StringIds.google_login_link_button,
                                 (dialog, which) -> onRetryClicked(googleAccount, dialog, which))
                         .setNeutralButtonResId(StringIds.google_login_dismiss_button)
                         .create(activity)
                         .show();
        }
    }

    private void onRetryClicked(GoogleAccount account, DialogInterface dialog, int which) {
        linkAccount(account);
    }

    /**
     * Shared by direct creation and linking. The account is stored before anyone is notified, so
     * listener and callback can read it from AccountManager. The event is posted even after
     * dispose.
     */
    protected void onLoginSucceeded(GoogleAccount account) {
        storeAccount(account);
        if (listener != null) {
            listener.onSuccess(account);
        }

        if (callback != null) {
            callback.onAccountReceived(account);
        }
        EventBus.getDefault().post(new LoginStateEvent(true));
    }

    private void storeAccount(GoogleAccount account) {
        AccountManager accountManager = app.accountManager;
        // Without an AccountManager the account is neither set nor saved, but notifications still
        // go out.
        if (accountManager != null) {
            accountManager.setAccount(account);
            accountManager.saveAccount(account);
        }
    }

    /**
     * Results that arrive later still store the account and post the event, but reach no listener,
     * callback or dialog. The subclass's onCleanup is not called here.
     */
    public void dispose() {
        DisposableUtils.dispose(disposables);
        activity = null;
        listener = null;
        callback = null;
    }

    /**
     * The callbacks are set before startSignIn(), so any result it produces is delivered to them.
     */
    public void start(GoogleAccountCallback listener, AccountController.LoginCallback callback) {
        this.listener = listener;
        this.callback = callback;
        // startSignIn comes last so that any result it produces finds the callbacks already set.
        startSignIn();
    }

    public BkBaseActivity getActivity() {
        return activity;
    }

    public interface GoogleAccountCallback {

        void onSuccess(GoogleAccount googleAccount);

        /**
         * Carries no detail; the ClientCommand goes only to the LoginCallback.
         */
        void onError();
    }
}
