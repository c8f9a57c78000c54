/*
 * Registration screen that collects an email address and a password, each typed twice, and passes
 * them to RegisterPresenterImpl, for which it also serves as the view. Submitting clears old field
 * errors and calls the presenter, which reports problems back through the show methods. On success
 * the presenter asks for the completion dialog, and confirming it posts RegisterFinishedEvent and
 * finishes with RESULT_OK. onLoadData gives the presenter the session's account manager and an
 * error handler, and registration sends nothing until that has happened. A lazily created
 * GoogleTokenHelper serves the Google sign-in, conflict and linking steps.
 */
package account.register;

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

import androidx.fragment.app.FragmentActivity;

import tracking.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import event.RegisterFinishedEvent;
import app.support.LayoutIds;
import app.ViewIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.support.StyleIds;
import app.ui.base.MenuConfig;
import app.ui.base.ModalFragment;
import app.ui.util.ViewUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.google.GoogleErrorChecker;
import com.dorrefen.bk.account.google.GoogleTokenHelper;
import com.dorrefen.bk.view.BkEditText;
import com.dorrefen.bk.view.BkTextView;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import account.AccountScreenMarker;
import app.errors.ThrowableConsumer;

public class RegisterFragment
    extends ModalFragment<RegisterPresenter, RegisterView>
    implements RegisterView, AccountScreenMarker {

    /**
     * Input wrappers that show per-field error text. They are bound in bindViews and set to null
     * in onDestroyView, so the show methods can only run while the view exists.
     */
    private TextInputLayout emailLayout;
    private TextInputLayout repeatEmailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout repeatPasswordLayout;
    /**
     * Created on first use by getGoogleHelper, then disposed and cleared in onDestroy.
     */
    private GoogleTokenHelper googleHelper;
    private ScrollView scrollView;

    /**
     * Runs before each submit so errors from an earlier attempt disappear; the presenter then sets
     * only the errors that still apply.
     */
    private void clearErrors() {
        emailLayout.setError(null);
        repeatEmailLayout.setError(null);
        passwordLayout.setError(null);
        repeatPasswordLayout.setError(null);
    }

    private GoogleTokenHelper getGoogleHelper() {
        if (googleHelper == null) {
            googleHelper = GoogleErrorChecker.createTokenHelper(getMainController(), this);
        }

        return googleHelper;
    }

    /**
     * Handles only the scroll-to-top item. It returns false for any other item, or when the view
     * is gone, to report the click as not handled.
     */
    private boolean onScrollToTopItem(final MenuItem item) {
        if (item.getItemId() != ViewIds.scrollTopItem || scrollView == null) {
            return false;
        }
        scrollView.fullScroll(View.FOCUS_UP);

        return true;
    }

    /**
     * Reads the four inputs at click time and passes them on as strings. If the presenter or any
     * field's text is null, the click only clears errors.
     */
    private void submitRegistration(
        final BkEditText boundEmail, final BkEditText repeatBoundEmail,
        final BkEditText boundPassword, final BkEditText repeatBoundPassword,
        final View button) {

        clearErrors();

        final Editable email = boundEmail.getText();
        final Editable repeatEmail = repeatBoundEmail.getText();
        final Editable password = boundPassword.getText();
        final Editable repeatPassword = repeatBoundPassword.getText();
        if (presenter != null && email != null && repeatEmail != null && password != null && repeatPassword != null) {
            presenter.registerWithEmail(
                email.toString(),
                repeatEmail.toString(),
                password.toString(),
                repeatPassword.toString());
        }
    }

    /**
     * Looks up each child view by id and sets the error style once, so later setError calls use
     * it. The warning text is a format string filled with a second string resource. The four
     * inputs are captured by the click lambda instead of being kept as fields.
     */
    private void bindViews(final View view) {
        emailLayout = (TextInputLayout) ViewUtils.findChildView(view, ViewIds.emailLayout);
        emailLayout.setErrorTextAppearance(StyleIds.errorText);
        repeatEmailLayout = (TextInputLayout) ViewUtils.findChildView(view, ViewIds.repeatEmailLayout);
        repeatEmailLayout.setErrorTextAppearance(StyleIds.errorText);
        passwordLayout = (TextInputLayout) ViewUtils.findChildView(view, ViewIds.passwordLayout);
        passwordLayout.setErrorTextAppearance(StyleIds.errorText);
        repeatPasswordLayout = (TextInputLayout) ViewUtils.findChildView(view, ViewIds.repeatPasswordLayout);
        repeatPasswordLayout.setErrorTextAppearance(StyleIds.errorText);
        scrollView = (ScrollView) ViewUtils.findChildView(view, ViewIds.scrollView);

        final BkTextView warning = (BkTextView) ViewUtils.findChildView(view, ViewIds.warningText);
        warning.setText(getString(StringIds.registerWarning, getString(StringIds.registerWarningArg)));

        final Button submit = (Button) ViewUtils.findChildView(view, ViewIds.submitButton);

        final BkEditText boundEmail = (BkEditText) ViewUtils.findChildView(view, ViewIds.emailInput);
        final BkEditText boundRepeatEmail = (BkEditText) ViewUtils.findChildView(view, ViewIds.repeatEmailInput);
        final BkEditText boundPassword = (BkEditText) ViewUtils.findChildView(view, ViewIds.passwordInput);
        final BkEditText boundRepeatPassword = (BkEditText) ViewUtils.findChildView(view, ViewIds.repeatPasswordInput);
        boundRepeatPassword.setSubmitButton(submit);

        submit.setOnClickListener(
            v -> submitRegistration(boundEmail, boundRepeatEmail, boundPassword, boundRepeatPassword, v));
    }

    /**
     * Last step of a successful registration, reached from the completion dialog. It posts to the
     * default EventBus, then finishes the modal with RESULT_OK.
     */
    private void closeAfterRegistration() {
        EventBus.getDefault().post(new RegisterFinishedEvent());
        finishWithResultCode(Activity.RESULT_OK);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.registerFragment, container, false);
        bindViews(view);
        getGoogleHelper();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleHelper != null) {
            // Nulling the field after dispose means any later getGoogleHelper call creates a new
            // helper instead of reusing the disposed one.
            googleHelper.dispose();
            googleHelper = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed view hierarchy, since the fragment can outlive its
        // view.
        emailLayout = null;
        repeatEmailLayout = null;
        passwordLayout = null;
        repeatPasswordLayout = null;
        scrollView = null;
    }

    @Override
    public void showEmailEmpty() {
        // Empty-field errors appear under the matching input. Format and mismatch errors further
        // down go through showErrorMessage instead.
        emailLayout.setError(getString(StringIds.fieldRequired));
    }

    @Override
    public void showRepeatEmailEmpty() {
        repeatEmailLayout.setError(getString(StringIds.fieldRequired));
    }

    @Override
    public void showPasswordEmpty() {
        passwordLayout.setError(getString(StringIds.fieldRequired));
    }

    @Override
    public void showRepeatPasswordEmpty() {
        repeatPasswordLayout.setError(getString(StringIds.fieldRequired));
    }

    @Override
    public void startGoogleSignIn() {
        // The presenter calls this for the Google register type before it saves the email account.
        getGoogleHelper().startSignIn();
    }

    @Override
    public void resolveGoogleConflict(final GoogleTokenHelper.GoogleAccountCallback callback) {
        // Lets the user pick a Google account after an authorization error. The callback's
        // onSuccess makes the presenter resend the same registration.
        getGoogleHelper().start(callback, null);
    }

    @Override
    public void showEmailMismatch() {
        showErrorMessage(getString(StringIds.emailMismatch));
    }

    @Override
    public void showInvalidEmail() {
        showErrorMessage(getString(StringIds.invalidEmail));
    }

    @Override
    public void showPasswordMismatch() {
        showErrorMessage(getString(StringIds.passwordMismatch));
    }

    @Override
    public void attachGoogleAccount(final AccountManager account) {
        // Links the Google helper to the account manager. The presenter calls this for the
        // Facebook and Apple register types before it saves the email account.
        account.linkGoogle(getGoogleHelper());
    }

    @Override
    public void showRegisteredDialog() {
        // Tracking needs only a session, while the dialog needs the activity. Without an activity
        // the screen never reaches closeAfterRegistration, because the dialog's confirm button is
        // the only route there.
        if (session != null) {
            session.getTrackerSet().trackEvent(getFragmentSession(), new AnalyticsEvent("complete registration"));
        }

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            new AlertDialogFactory.Builder()
                .setTitleResId(StringIds.registrationComplete)
                .setPositiveButton(StringIds.confirm, this::onDialogConfirmed)
                .setCancelable(false)
                .create(fragmentActivity)
                .show();
        }
    }

    @Override
    protected void onLoadData() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The presenter gets the account manager and an error handler bound to this activity
            // only when the session, presenter and account manager all exist; otherwise
            // registration attempts send nothing.
            if (session != null && presenter != null && session.accountManager != null) {
                presenter.attach(session.accountManager, ThrowableConsumer.forActivity(activity));
            }
        }
    }

    private void onDialogConfirmed(final DialogInterface dialog, final int which) {
        closeAfterRegistration();
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.scrollTopMenu, item -> onScrollToTopItem(item));
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    /**
     * The account screen opens this screen from the start screen too, before any world session exists.
     */
    @Override
    protected boolean isSessionRequired() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.registerTitle;
    }

    @Override
    protected RegisterPresenter createPresenter() {
        // Each fragment instance builds its own presenter, which creates its own
        // EmailRegisterRequest.
        return new RegisterPresenterImpl();
    }

    @Override
    protected RegisterView createView() {
        // The fragment is its own view, so presenter calls such as showEmailEmpty land on the
        // methods above.
        return this;
    }

    @Override
    public String getLogTag() {
        return "RegisterFragment";
    }
}
