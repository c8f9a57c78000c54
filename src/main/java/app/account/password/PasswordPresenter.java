/*
 * Drives the change-password flow between the view and the server. onSubmit validates the three
 * fields and, if they pass, keeps the old and new passwords and asks the view to confirm.
 * submitPasswordChange then hashes both with CryptoUtils.sha1 and sends them through
 * PasswordRequestSender. When the request answers, the stored account is replaced by one holding
 * the new hash and the view shows success. The session arrives through onResult and the account
 * through setAccount; without both, nothing is sent.
 */
package app.account.password;

import mvp.MvpView;

import app.errors.CryptoUtils;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;

import game.text.StringUtils;

class PasswordPresenter implements PasswordPresenterContract {
    private final PasswordRequestAction sender = new PasswordRequestSender();
    private PasswordView view;
    private RxNetHandlerFactory session;
    private AccountManager account;
    private String pendingNewPassword;
    private String pendingOldPassword;

    /**
     * Every blank check runs, so each empty field shows its own error; the mismatch check runs
     * only once all three are filled, e.g. new "abc" with confirm "abd" gives just the mismatch
     * snackbar.
     */
    private boolean validateInputs(String oldPassword, String newPassword, String confirmPassword) {
        boolean valid = true;
        if (view != null) {
            if (StringUtils.isBlank(oldPassword)) {
                view.showOldPasswordError();
                valid = false;
            }
            if (StringUtils.isBlank(newPassword)) {
                view.showNewPasswordError();
                valid = false;
            }
            if (StringUtils.isBlank(confirmPassword)) {
                view.showConfirmPasswordError();
                valid = false;
            }
            if (valid && !newPassword.equals(confirmPassword)) {
                view.showPasswordMismatchError();
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Needs both the account and a live view: if the view was detached before the response
     * arrives, the account is not updated either.
     */
    private void saveAccount(String hashedPassword) {
        if (account != null && view != null) {
            EmailAccount updatedAccount = new EmailAccount(account.getAccount().getName(), hashedPassword);
            account.saveAccount(updatedAccount);
            account.setAccount(updatedAccount);
            view.showSuccessDialog();
        }
    }

    @Override
    public void submitPasswordChange() {
        if (pendingNewPassword != null && pendingOldPassword != null) {
            final String hashedOldPassword = CryptoUtils.sha1(pendingOldPassword);
            final String hashedNewPassword = CryptoUtils.sha1(pendingNewPassword);
            if (session != null && account != null) {
                // The new hash is passed before the old one, matching the parameter order of
                // PasswordRequestAction.execute.
                sender.execute(session, account, hashedNewPassword, hashedOldPassword,
                        () -> onPasswordSaved(hashedNewPassword));
            }
        }
    }

    @Override
    public void onSubmit(String oldPassword, String newPassword, String confirmPassword) {
        if (view != null && validateInputs(oldPassword, newPassword, confirmPassword)) {
            pendingOldPassword = oldPassword;
            // Storing confirmPassword is the same as storing newPassword here, because validation
            // required the two to be equal.
            pendingNewPassword = confirmPassword;
            view.showMismatchDialog();
        }
    }

    private void onPasswordSaved(String hashedPassword) {
        saveAccount(hashedPassword);
    }

    @Override
    public void onResult(RxNetHandlerFactory session) {
        this.session = session;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((PasswordView) view);
    }

    public void setView(PasswordView view) {
        this.view = view;
    }

    @Override
    public void setAccount(AccountManager account) {
        this.account = account;
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }

}
