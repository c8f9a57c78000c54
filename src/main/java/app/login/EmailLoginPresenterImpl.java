/*
 * Validates the email login form, hashes the password with SHA-1 and sends a login check; when the
 * requester runs its callback, it stores an EmailAccount and tells the view. The view comes
 * through attachObserver, the AccountManager through setAccount and the network connection through
 * onResult. onSubmit does nothing without both a view and an account.
 */
package app.login;

import android.util.Patterns;

import mvp.MvpView;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;

import app.errors.CryptoUtils;

import game.text.StringUtils;

import app.net.parse.RxNetHandlerFactory;

class EmailLoginPresenterImpl implements EmailLoginPresenter {

    private EmailLoginView view;
    private AccountManager account;
    private RxNetHandlerFactory connection;

    private final EmailLoginRequest loginRequester = new EmailLoginRequester();

    @Override
    public void onSubmit(String email, String password) {
        // Only the email is trimmed; the password is used as typed.
        final String trimmedEmail = email.trim();

        if (view != null && account != null) {
            if (validateInput(trimmedEmail, password)) {
                // Only the SHA-1 digest is sent and later saved in the EmailAccount.
                final String passwordDigest = CryptoUtils.sha1(password);

                loginRequester.sendLogin(connection, account, trimmedEmail, passwordDigest, () -> doLogin(trimmedEmail, passwordDigest));
            }
        }
    }

    private void doLogin(String trimmedEmail, String passwordDigest) {
        performLogin(trimmedEmail, passwordDigest);
    }

    /**
     * Each failing field reports its own error, so a blank email and password show both. The
     * address pattern is checked only when both are filled, e.g. "abc" with a password shows only
     * showInvalidEmail.
     */
    private boolean validateInput(final String email, final String password) {
        boolean isValid = true;

        if (view != null) {
            if (StringUtils.isBlank(email)) {
                view.showEmailRequired();
                isValid = false;
            }

            if (StringUtils.isBlank(password)) {
                view.showPasswordRequired();
                isValid = false;
            }

            if (isValid && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                view.showInvalidEmail();
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public void setAccount(AccountManager accountManager) {
        account = accountManager;
    }

    @Override
    public void onResult(RxNetHandlerFactory connection) {
        this.connection = connection;
    }

    public void setView(EmailLoginView view) {
        this.view = view;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((EmailLoginView) view);
    }

    @Override
    public void onDestroyView() {
        view = null;
    }

    private void performLogin(final String email, final String password) {
        // Checked again because this runs from the request callback, after onDestroyView may have
        // cleared the view.
        if (view != null && account != null) {
            EmailAccount emailAccount = new EmailAccount(email, password);

            account.saveAccount(emailAccount);
            account.setAccount(emailAccount);
            view.onLoggedIn();
        }
    }
}
