/*
 * Shows the change-email form with the current account name and renders what a
 * ChangeEmailPresenter reports. A click on submit clears old errors and passes the email,
 * confirmation and password to presenter.changeEmail, which answers with field errors, a mismatch
 * snackbar or the first dialog. OK in that dialog calls presenter.submit; once the server answers,
 * the second dialog appears, and its OK posts a LogoutEvent and finishes with RESULT_OK.
 * onLoadData must hand the account manager to the presenter, or submission does nothing.
 * onDestroyView drops every view reference, so the presenter's later show* calls become no-ops.
 */
package app.email;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import account.AccountScreenMarker;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.support.StyleIds;

import app.ui.base.MenuConfig;
import app.ui.base.ModalFragment;
import app.ui.util.ViewUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.view.BkEditText;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import org.greenrobot.eventbus.EventBus;

import events.LogoutEvent;

public class ChangeEmailFragment extends ModalFragment<ChangeEmailContract, ChangeEmailView> implements ChangeEmailView, AccountScreenMarker {

    /**
     * Only read by onMenuItemClicked, which leaves the menu item unhandled while this is null.
     */
    private ScrollView scrollView;
    /**
     * Account name captured in onCreateView and written into the current-email text by setupViews;
     * it stays null when there is no session or account manager, and the text view then shows
     * nothing.
     */
    private String currentEmail;

    /**
     * Field layouts that carry the per-field error text; they are nulled in onDestroyView, so
     * every use is null-checked.
     */
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;

    @Override
    public void showEmptyPasswordError() {
        // The presenter can call this after onDestroyView, when the layout is gone.
        if (passwordLayout != null) {
            passwordLayout.setError(getString(StringIds.field_required));
        }
    }

    @Override
    public void showConfirmDialog() {
        final FragmentActivity activity = getActivity();
        // With no activity attached, no dialog is shown, so neither the logout nor the finish
        // happens.
        if (activity != null) {
            // Not cancelable, so OK is the only way out; OK logs out and closes the screen after
            // the email has already been changed on the server.
            new AlertDialogFactory.Builder()
                    .setMessageResId(StringIds.email_changed_message)
                    .setPositiveButton(StringIds.ok, this::onConfirmYes)
                    .setCancelable(false)
                    .create(activity)
                    .show();
        }
    }

    @Override
    public void showEmptyEmailError() {
        if (emailLayout != null) {
            emailLayout.setError(getString(StringIds.field_required));
        }
    }

    @Override
    public void showPasswordDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // First dialog: OK runs onConfirmNo, which starts the submission. No listener is set
            // for the neutral cancel button here, and the presenter keeps the stored email and
            // password.
            new AlertDialogFactory.Builder()
                    .setTitleText(getString(StringIds.change_email))
                    .setMessageResId(StringIds.change_email_confirm_message)
                    .setPositiveButton(StringIds.ok, this::onConfirmNo)
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(activity)
                    .show();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // session and its accountManager may both be null; currentEmail then keeps its earlier
        // value.
        if (session != null) {
            final AccountManager manager = session.accountManager;
            if (manager != null) {
                currentEmail = manager.getAccount().getName();
            }
        }
        final View view = inflater.inflate(LayoutIds.fragment_change_email, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the view references after super so later presenter callbacks skip their UI
        // work.
        super.onDestroyView();
        emailLayout = null;
        passwordLayout = null;
        confirmLayout = null;
        scrollView = null;
    }

    /**
     * Bound to OK in the first dialog despite its name; it sends the stored change through
     * presenter.submit.
     */
    private void onConfirmNo(final DialogInterface dialog, final int which) {
        if (presenter != null) {
            presenter.submit();
        }
    }

    @Override
    public void showEmptyConfirmError() {
        if (confirmLayout != null) {
            confirmLayout.setError(getString(StringIds.field_required));
        }
    }

    private void onConfirmYes(final DialogInterface dialog, final int which) {
        // The logout event is posted before the fragment finishes, so the account whose email just
        // changed is logged out.
        EventBus.getDefault().post(new LogoutEvent());
        finishWithResultCode(FragmentActivity.RESULT_OK);
    }

    private void setupViews(@NonNull final View view) {
        // Each lookup result is used without a null check, so the layout must contain every id
        // read here.
        emailLayout = ViewUtils.findChildView(view, MenuIds.email_layout);
        emailLayout.setErrorTextAppearance(StyleIds.error_text_appearance);

        passwordLayout = ViewUtils.findChildView(view, MenuIds.confirm_email_layout);
        passwordLayout.setErrorTextAppearance(StyleIds.error_text_appearance);

        confirmLayout = ViewUtils.findChildView(view, MenuIds.password_layout);
        confirmLayout.setErrorTextAppearance(StyleIds.error_text_appearance);

        final TextView currentEmailView = ViewUtils.findChildView(view, MenuIds.current_email_text);
        currentEmailView.setText(currentEmail);

        final BkEditText emailInput = ViewUtils.findChildView(view, MenuIds.email_input);
        final BkEditText confirmEmailInput = ViewUtils.findChildView(view, MenuIds.confirm_email_input);
        final BkEditText passwordInput = ViewUtils.findChildView(view, MenuIds.password_input);
        final Button submitButton = ViewUtils.findChildView(view, MenuIds.submit_button);
        passwordInput.setSubmitButton(submitButton);
        // The lambda captures the inputs, so each click reads the text as it is at that moment.
        submitButton.setOnClickListener(v -> submit(emailInput, confirmEmailInput, passwordInput, v));
    }

    private void submit(@NonNull final BkEditText emailInput,
                        @NonNull final BkEditText confirmEmailInput,
                        @NonNull final BkEditText passwordInput,
                        @NonNull final View view) {

        // Removes errors from the previous attempt so only errors from this attempt remain.
        clearErrors();

        final Editable email = emailInput.getText();
        final Editable confirm = confirmEmailInput.getText();
        final Editable confirmPassword = passwordInput.getText();

        // If the presenter or any Editable is null, the click does nothing and no error is shown.
        if (presenter != null && email != null && confirm != null && confirmPassword != null) {
            // Example: email "a", confirm "b", password "p" passes the blank checks and the
            // presenter then reports the mismatch.
            presenter.changeEmail(email.toString(), confirm.toString(), confirmPassword.toString());
        }
    }

    private void clearErrors() {
        if (emailLayout != null) {
            emailLayout.setError(null);
        }
        if (passwordLayout != null) {
            passwordLayout.setError(null);
        }
        if (confirmLayout != null) {
            confirmLayout.setError(null);
        }
    }

    @Override
    public void showInvalidEmailError() {
        // Shown as a snackbar and not on a field, because the presenter only reports a mismatch
        // when all three fields are filled.
        showSnackbarText(getString(StringIds.emails_do_not_match));
    }

    @Override
    protected void onLoadData() {
        if (session != null && presenter != null) {
            final AccountManager manager = session.accountManager;
            if (manager != null) {
                presenter.setAccount(manager);
            }
        }
    }

    @Override
    protected ChangeEmailContract createPresenter() {
        return new ChangeEmailPresenter();
    }

    @Override
    protected ChangeEmailView createView() {
        // The fragment itself implements ChangeEmailView, so the presenter drives this instance
        // directly.
        return this;
    }

    @Override
    public String getLogTag() {
        return "ChangeEmailFragment";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.change_email;
    }

    /**
     * The account screen opens this screen from the start screen too, before any world session exists.
     */
    @Override
    protected boolean isSessionRequired() {
        return true;
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.change_email, this::onMenuItemClicked);
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    private boolean onMenuItemClicked(final MenuItem item) {
        // Returns true only when the scroll-to-top item is clicked and a scroll view exists; any
        // other case returns false, leaving the item unconsumed.
        if (item.getItemId() == MenuIds.action_scroll_top) {
            if (scrollView != null) {
                scrollView.fullScroll(View.FOCUS_UP);
                return true;
            }
        }
        return false;
    }
}
