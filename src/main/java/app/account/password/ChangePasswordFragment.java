/*
 * Modal screen where the signed-in account changes its password. The change button passes the
 * three field texts to the presenter. The presenter either reports blank fields and mismatches
 * back through the show*Error methods, or asks for confirmation with showMismatchDialog. Pressing
 * OK there makes the presenter send the change; once the server answers, showSuccessDialog
 * appears, and its OK posts a PasswordChangedEvent and closes the screen with RESULT_OK. The input
 * layouts are bound in onCreateView and dropped in onDestroyView, so each method that touches them
 * checks for null first.
 */
package app.account.password;

import android.app.Activity;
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
import app.view.lifecycle.ViewLifecycle;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.view.BkEditText;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import org.greenrobot.eventbus.EventBus;

import events.PasswordChangedEvent;

public class ChangePasswordFragment extends ModalFragment<PasswordPresenterContract, PasswordView>
        implements PasswordView, AccountScreenMarker {

    /**
     * Error holders for the three fields; null before the view is created and again after it is
     * destroyed.
     */
    private TextInputLayout oldPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private ScrollView scrollView;

    /**
     * Runs before each submit so errors from an earlier attempt do not stay next to fields that
     * are now filled in.
     */
    private void clearErrors() {
        if (oldPasswordLayout != null) {
            oldPasswordLayout.setError(null);
        }
        if (newPasswordLayout != null) {
            newPasswordLayout.setError(null);
        }
        if (confirmPasswordLayout != null) {
            confirmPasswordLayout.setError(null);
        }
    }

    /**
     * Menu handler: the scroll-to-top item scrolls only while a ScrollView is held; in every other
     * case the item is reported as not handled by returning false.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == MenuIds.scrollToTop && scrollView != null) {
            scrollView.fullScroll(View.FOCUS_UP);
            return true;
        }
        return false;
    }

    /**
     * Reads the field texts at click time rather than at bind time, so the presenter gets what the
     * user typed last.
     */
    private void submitForm(BkEditText oldPasswordEditText, BkEditText newPasswordEditText, BkEditText confirmPasswordEditText, View v) {
        clearErrors();
        Editable one = oldPasswordEditText.getText();
        Editable two = newPasswordEditText.getText();
        Editable confirmation = confirmPasswordEditText.getText();
        ViewLifecycle viewLifecycle = presenter;
        // If there is no presenter or any getText returns null, nothing is submitted and the
        // just-cleared errors stay cleared.
        if (viewLifecycle != null && one != null && two != null && confirmation != null) {
            ((PasswordPresenterContract) viewLifecycle).onSubmit(one.toString(), two.toString(), confirmation.toString());
        }
    }

    /**
     * Positive button of the confirmation dialog; the presenter then sends the passwords it stored
     * during onSubmit.
     */
    private void onMismatchDialogConfirm(DialogInterface dialog, int which) {
        ViewLifecycle viewLifecycle = presenter;
        if (viewLifecycle != null) {
            ((PasswordPresenterContract) viewLifecycle).submitPasswordChange();
        }
    }

    /**
     * The event is posted on the default EventBus before the screen finishes with RESULT_OK.
     */
    private void onSuccessDialogConfirm(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new PasswordChangedEvent());
        finishWithResultCode(Activity.RESULT_OK);
    }

    /**
     * The edit texts are not kept as fields; the button's click lambda captures them, so they live
     * only as long as that listener.
     */
    private void bindViews(View view) {
        this.oldPasswordLayout = ViewUtils.findChildView(view, MenuIds.oldPasswordInputLayout);
        oldPasswordLayout.setErrorTextAppearance(StyleIds.errorTextAppearance);
        newPasswordLayout = ViewUtils.findChildView(view, MenuIds.newPasswordInputLayout);
        newPasswordLayout.setErrorTextAppearance(StyleIds.errorTextAppearance);
        confirmPasswordLayout = ViewUtils.findChildView(view, MenuIds.confirmPasswordInputLayout);
        confirmPasswordLayout.setErrorTextAppearance(StyleIds.errorTextAppearance);

        TextView accountNameTextView = ViewUtils.findChildView(view, MenuIds.accountNameText);
        // The account name is set only when the session has an account manager; otherwise the text
        // view keeps whatever the layout gives it.
        if (session != null && session.accountManager != null) {
            accountNameTextView.setText(session.accountManager.getAccount().getName());
        }

        BkEditText oldPasswordEditText = ViewUtils.findChildView(view, MenuIds.oldPasswordInput);
        BkEditText newPasswordEditText = ViewUtils.findChildView(view, MenuIds.newPasswordInput);
        BkEditText confirmPasswordEditText = ViewUtils.findChildView(view, MenuIds.confirmPasswordInput);
        Button changePasswordButton = ViewUtils.findChildView(view, MenuIds.changePasswordButton);
        confirmPasswordEditText.setSubmitButton(changePasswordButton);
        changePasswordButton.setOnClickListener(v -> submitForm(oldPasswordEditText, newPasswordEditText, confirmPasswordEditText, v));
    }

    /**
     * All three field errors use the same empty-field message, since the presenter calls them only
     * for blank input.
     */
    @Override
    public void showOldPasswordError() {
        if (oldPasswordLayout != null) {
            oldPasswordLayout.setError(getString(StringIds.emptyFieldError));
        }
    }

    @Override
    public void showSuccessDialog() {
        FragmentActivity act = getActivity();
        if (act != null) {
            // Not cancelable, so OK is the only way out, and OK is what posts the event and
            // finishes the screen.
            new AlertDialogFactory.Builder()
                .setMessageResId(StringIds.passwordChanged)
                .setPositiveButton(StringIds.ok, this::onSuccessDialogConfirm)
                .setCancelable(false)
                .create(act)
                .show();
        }
    }

    @Override
    public void showConfirmPasswordError() {
        if (confirmPasswordLayout != null) {
            confirmPasswordLayout.setError(getString(StringIds.emptyFieldError));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.changePasswordFragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Dropping the view references makes later presenter callbacks find null layouts and do
     * nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        oldPasswordLayout = null;
        newPasswordLayout = null;
        confirmPasswordLayout = null;
        scrollView = null;
    }

    @Override
    public void showNewPasswordError() {
        if (newPasswordLayout != null) {
            newPasswordLayout.setError(getString(StringIds.emptyFieldError));
        }
    }

    @Override
    public String getLogTag() {
        return "ChangePasswordFragment";
    }

    @Override
    protected PasswordPresenterContract createPresenter() {
        return new PasswordPresenter();
    }

    @Override
    protected PasswordView createView() {
        return this;
    }

    /**
     * Hands the account manager to the presenter; without it the presenter neither sends the
     * request nor saves the new hash.
     */
    @Override
    protected void onLoadData() {
        if (session != null && presenter != null && session.accountManager != null) {
            presenter.setAccount(session.accountManager);
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.changePasswordTitle;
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
        return new MenuConfig(MenuResources.changePasswordMenu, this::handleMenuItem);
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    /**
     * Shown as a snackbar, not as a field error, so clearErrors does not remove it.
     */
    @Override
    public void showPasswordMismatchError() {
        showSnackbarText(getString(StringIds.passwordsDoNotMatch));
    }

    /**
     * Asks the user to confirm the change; OK leads to onMismatchDialogConfirm, while the cancel
     * button gets no listener here.
     */
    @Override
    public void showMismatchDialog() {
        FragmentActivity act = getActivity();
        if (act != null) {
            new AlertDialogFactory.Builder()
                .setTitleText(getString(StringIds.changePasswordTitle))
                .setMessageResId(StringIds.changePasswordConfirmation)
                .setPositiveButton(StringIds.ok, this::onMismatchDialogConfirm)
                .setNeutralButtonResId(StringIds.cancel)
                .create(act)
                .show();
        }
    }

}
