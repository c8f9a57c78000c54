/*
 * Validates the change-email input, keeps the new email and password between the two dialog steps,
 * sends the change through an EmailSubmitter, and saves the updated account when the request
 * answers. setAccount and onResult must run, and changeEmail must have passed validation, before
 * submit sends anything. Every view call is guarded because onDestroyView can detach the view at
 * any time, while the account save still runs without it.
 */
package app.email;

import androidx.annotation.NonNull;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;

import app.errors.CryptoUtils;
import app.net.parse.RxNetHandlerFactory;

import mvp.MvpView;

import game.text.StringUtils;

class ChangeEmailPresenter implements ChangeEmailContract {

    private ChangeEmailView view;
    private final EmailSubmitter submitter = new NetworkEmailSubmitter();
    /**
     * Set only by onResult; submit does nothing while it is null.
     */
    private RxNetHandlerFactory session;
    private AccountManager account;
    /**
     * Both values are set by changeEmail after validation passes; confirmEmail holds the password
     * argument, not the confirmation email.
     */
    private String newEmail;
    private String confirmEmail;

    /**
     * Runs every blank check before returning, so all empty fields get their error at once.
     * Without a view it returns true and checks nothing, but changeEmail only calls it when a view
     * exists.
     */
    private boolean validateInput(@NonNull final String email, @NonNull final String confirm, @NonNull final String password) {
        boolean valid = true;
        if (view != null) {
            if (StringUtils.isBlank(email)) {
                view.showEmptyEmailError();
                valid = false;
            }

            if (StringUtils.isBlank(confirm)) {
                view.showEmptyConfirmError();
                valid = false;
            }

            if (StringUtils.isBlank(password)) {
                view.showEmptyPasswordError();
                valid = false;
            }

            // Exact, case-sensitive comparison, run only when no field is blank: "A" against "a"
            // fails here.
            if (valid && !email.equals(confirm)) {
                view.showInvalidEmailError();
                valid = false;
            }
        }
        return valid;
    }

    private void saveAccount(@NonNull final String newEmail, @NonNull final String confirmEmail) {
        // The server has changed the email, so the account is saved even when the view is gone;
        // only the dialog needs the view.
        if (account != null) {
            // The second value comes from onPasswordConfirmed and is the encoded password sent to
            // the server.
            final EmailAccount accountData = new EmailAccount(newEmail, confirmEmail);
            account.saveAccount(accountData);
            account.setAccount(accountData);
            if (view != null) {
                view.showConfirmDialog();
            }
        }
    }

    @Override
    public void submit() {
        if (newEmail != null && session != null && account != null) {

            // The stored password is encoded once; the same string goes into the request and,
            // through the callback, into the saved account.
            final String encodedPassword = CryptoUtils.sha1(this.confirmEmail);
            submitter.submitEmailChange(session, account, encodedPassword, newEmail, () -> onPasswordConfirmed(encodedPassword));
        }
    }

    @Override
    public void changeEmail(@NonNull final String email, @NonNull final String confirm, @NonNull final String password) {
        if (view != null) {
            if (validateInput(email, confirm, password)) {
                newEmail = email;
                confirmEmail = password;
                view.showPasswordDialog();
            }
        }
    }

    /**
     * Passes the encoded password as the second value saveAccount stores.
     */
    private void onPasswordConfirmed(@NonNull final String confirmPassword) {
        saveAccount(newEmail, confirmPassword);
    }

    @Override
    public void onResult(RxNetHandlerFactory session) {
        this.session = session;
    }

    @Override
    public void attachObserver(MvpView observer) {
        // The cast throws ClassCastException if the observer is not a ChangeEmailView.
        setView((ChangeEmailView) observer);
    }

    public void setView(ChangeEmailView view) {
        this.view = view;
    }

    public void setAccount(@NonNull final AccountManager accountManager) {
        account = accountManager;
    }

    @Override
    public void onDestroyView() {
        view = null;
    }
}
