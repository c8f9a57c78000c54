/*
 * Validates the registration form, hashes the password and sends the email registration, then
 * stores the new email account and tells the view to finish. The register type comes from the type
 * of the account that is currently set, and it decides which extra Google step runs after success.
 * The four form values are kept in fields so that a resolved Google authorization conflict can
 * resend the same request. The network session arrives through onResult and the account manager
 * through attach; until both are present, registerWithEmail validates but sends nothing.
 */
package account.register;

import android.util.Patterns;

import app.errors.CryptoUtils;
import app.errors.ThrowableConsumer;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.account.google.GoogleErrorChecker;
import com.dorrefen.bk.account.google.GoogleTokenHelper;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.net.NetworkApi;

import game.text.StringUtils;

import java.util.Locale;

class RegisterPresenterImpl implements RegisterPresenter {
    private final EmailRegistrar registrar;
    private RegisterView view;
    private RxNetHandlerFactory session;

    private AccountManager account;
    private ThrowableConsumer errorHandler;

    private String email;
    private String repeatEmail;
    private String password;
    private String repeatPassword;

    RegisterPresenterImpl() {
        registrar = new EmailRegisterRequest();
    }

    private boolean validateInput(
        final String email, final String repeatEmail,
        final String password, final String repeatPassword) {
        // Without a view there is nothing to report, so the input counts as valid.
        if (view == null) {
            return true;
        }

        // Each blank field is reported, so several errors can show at once. The later checks run
        // only when all four fields are filled in, and they stop at the first failure.
        boolean input = true;
        if (StringUtils.isBlank(email)) {
            view.showEmailEmpty();
            input = false;
        }

        if (StringUtils.isBlank(repeatEmail)) {
            view.showRepeatEmailEmpty();
            input = false;
        }

        if (StringUtils.isBlank(password)) {
            view.showPasswordEmpty();
            input = false;
        }

        if (StringUtils.isBlank(repeatPassword)) {
            view.showRepeatPasswordEmpty();
            input = false;
        }

        // Only this format check lowercases. The equality check below compares the raw strings, so
        // two addresses that differ only in letter case pass here but then count as a mismatch.
        if (input && !Patterns.EMAIL_ADDRESS.matcher(email.toLowerCase(Locale.US)).matches()) {
            view.showInvalidEmail();
            input = false;
        }

        if (input && !email.equals(repeatEmail)) {
            view.showEmailMismatch();
            input = false;
        }

        if (input && !password.equals(repeatPassword)) {
            view.showPasswordMismatch();
            input = false;
        }

        return input;
    }

    /**
     * Registration has succeeded: prepare the account, save the new email account
     * and show a success dialog.
     */
    private void completeRegistration(final NetworkApi.EmailRegisterType registerType,
                                      final String email, final String password) {
        if (view == null || account == null) {
            return;
        }

        // The Facebook and Apple types link Google and then fall through to save the email
        // account, as in the anonymous case. The Google type starts Google sign-in before saving.
        switch (registerType) {
            case FROM_FACEBOOK:
            case FROM_APPLE:
                view.attachGoogleAccount(account);
                /* $FALL-THROUGH$ */
            case FROM_ANONYMOUS:
                createEmailAccount(email, password);
                break;
            case FROM_GOOGLE:
                view.startGoogleSignIn();
                createEmailAccount(email, password);
                break;
            default:
                // Reached only for an enum constant not listed above.
                throw new DumbDeveloperException("No such EmailRegisterType: " + registerType);
        }

        view.showRegisteredDialog();
    }

    private void createEmailAccount(final String email, final String password) {
        if (view == null || account == null) {
            return;
        }

        // The password here is whatever completeRegistration received; on the path from
        // onRegisterRequested that is the SHA-1 hash, not the typed password.
        final EmailAccount emailAccount = new EmailAccount(email, password);
        account.setAccount(emailAccount);
        account.saveAccount(emailAccount);
    }

    /**
     * Match our current type of account (Facebook, Google, Apple, Anonymous) to the correct
     * email registration type.
     */
    private NetworkApi.EmailRegisterType getRegisterType() {
        if (account != null) {
            final int type = account.getAccount().getType();
            // Type 3 gives FROM_FACEBOOK, 2 gives FROM_GOOGLE and 4 gives FROM_APPLE. Any other
            // value, such as 0 or 1, gives FROM_ANONYMOUS. A null result, when no account manager
            // is attached, makes registerWithEmail skip the request.
            return (3 == type)
                ? NetworkApi.EmailRegisterType.FROM_FACEBOOK : (2 == type)
                ? NetworkApi.EmailRegisterType.FROM_GOOGLE : (4 == type)
                ? NetworkApi.EmailRegisterType.FROM_APPLE :
                NetworkApi.EmailRegisterType.FROM_ANONYMOUS;
        }
        return null;
    }

    private void handleRegisterError(final Throwable throwable) {
        // Authorization errors that GoogleErrorChecker links to the current account type go to the
        // Google conflict flow. All other errors go to the attached error handler.
        if (account != null && GoogleErrorChecker.isAuthorizationError(account.getAccount().getType(), throwable)) {
            showGoogleConflict(throwable);
        } else {
            errorHandler.handle(throwable);
        }

    }

    /**
     * Let the user pick a Google account and retry, or report the error.
     */
    private void showGoogleConflict(final Throwable throwable) {
        if (view == null) {
            return;
        }

        // Choosing an account retries registerWithEmail with the stored form values. If the choice
        // fails, the original registration error is reported.
        view.resolveGoogleConflict(new GoogleTokenHelper.GoogleAccountCallback() {
            @Override
            public void onError() {
                errorHandler.handle(throwable);
            }

            @Override
            public void onSuccess(final GoogleAccount account) {
                registerWithEmail(email, repeatEmail, password, repeatPassword);
            }
        });
    }

    /**
     * Validate the input and send the email with a password hash for registration.
     *
     * @param email     Address to associate with registration.
     * @param password  Password to create a hash of before sending.
     */
    @Override
    public void registerWithEmail(
        final String email, final String repeatEmail,
        final String password, final String repeatPassword) {

        // Stored first so that the conflict retry in showGoogleConflict can resend the same values
        // later.
        this.email = email;
        this.repeatEmail = repeatEmail;
        this.password = password;
        this.repeatPassword = repeatPassword;

        final NetworkApi.EmailRegisterType registerType = getRegisterType();
        if (validateInput(email, repeatEmail, password, repeatPassword)
            && view != null && session != null && account != null && registerType != null
            && email != null) {

            // Only the SHA-1 hash of the password goes to the server, and the same hash is passed
            // on to completeRegistration.
            final String to = CryptoUtils.sha1(password);

            // The success callback ignores the response and completes registration with the type
            // computed before the request. The failure callback casts its argument to Throwable.
            registrar.register(session, account, email, to, registerType,
                () -> onRegisterRequested(registerType, email, to),
                th -> handleRegisterError((Throwable) th));
        }
    }

    @Override
    public void attach(final AccountManager account, final ThrowableConsumer errorHandler) {
        this.account = account;
        this.errorHandler = errorHandler;
    }

    /**
     * The registration request has succeeded, complete the registration.
     */
    private void onRegisterRequested(final NetworkApi.EmailRegisterType registerType,
                                     final String email, final String hash) {
        completeRegistration(registerType, email, hash);
    }

    @Override
    public void onResult(final RxNetHandlerFactory session) {
        // Supplies the network session that registerWithEmail needs before it sends anything.
        this.session = session;
    }

    @Override
    public void attachObserver(final MvpView view) {
        setView((RegisterView)view);
    }

    public void setView(final RegisterView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        // Without a view, validateInput accepts any input, but registerWithEmail still stops
        // because it also requires a view.
        setView(null);
    }

}
