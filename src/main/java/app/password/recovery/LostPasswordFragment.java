/*
 * Shows a modal screen with one e-mail field and a send button, and serves as its own
 * PasswordRecoveryView for the PasswordRecoveryPresenterImpl it creates. Pressing send clears the
 * field's error and passes the text to presenter.submitEmail. The presenter answers through
 * showEmptyEmailError, showInvalidEmailError or onRecoverySent. onLoadData gives the presenter the
 * session's account manager, which it needs before any request can go out. On success a
 * non-cancelable dialog appears, and its positive button finishes the host activity.
 */
package app.password.recovery;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import account.AccountScreenMarker;

import app.support.LayoutIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.support.StyleIds;
import app.ViewIds;

import app.ui.base.MenuConfig;
import app.ui.base.ModalFragment;

import app.ui.util.ViewUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.view.BkEditText;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

/**
 * Lost password.
 */
public class LostPasswordFragment
    extends
        ModalFragment<PasswordRecoveryPresenter, PasswordRecoveryView>
    implements
        PasswordRecoveryView,
        AccountScreenMarker {

  private TextInputLayout emailLayout;

  private void bindViews(@NonNull View view) {
    // Kept as a field because the error methods below write to it after binding; onDestroyView
    // releases it.
    emailLayout = (TextInputLayout) ViewUtils.findChildView(view, ViewIds.emailInputLayout);
    emailLayout.setErrorTextAppearance(StyleIds.errorTextAppearance);

    Button sendButton = (Button) ViewUtils.findChildView(view, ViewIds.sendButton);
    BkEditText urlEditText = (BkEditText) ViewUtils.findChildView(view, ViewIds.emailInput);
    urlEditText.setSubmitButton(sendButton);

    sendButton.setOnClickListener(v -> submitFromField(urlEditText, v));
  }

  private void submitFromField(@NonNull BkEditText urlEditText, @NonNull View v) {
    // Clearing first removes a stale error on every press; a valid entry then leaves the field
    // without an error.
    clearError();
    Editable emailEditable = urlEditText.getText();
    // A null presenter or null Editable drops the press silently; all validation happens in the
    // presenter, not here.
    if (presenter != null && emailEditable != null) {
      presenter.submitEmail(emailEditable.toString());
    }
  }

  /**
   * Returning false reports each menu item as not handled by this screen.
   */
  private static boolean handleMenuItem(@NonNull MenuItem item) {
    return false;
  }

  @Override
  public void onRecoverySent() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      String title = getString(StringIds.dialogTitle);
      // Built as non-cancelable, and its positive button finishes the activity captured when the
      // dialog was built, which closes the screen.
      new AlertDialogFactory.Builder().setTitleText(title)
          .setMessageText(getString(StringIds.dialogMessage))
          .setPositiveButton(
              StringIds.dialogPositiveLabel,
              (dialog, button) -> finishActivity(activity, dialog, button))
          .setCancelable(false)
          .create(activity)
          .show();
    }
  }

  private static void finishActivity(
      @NonNull FragmentActivity activity, @NonNull DialogInterface dialog, int button) {
    activity.finish();
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(layoutInflater, container, savedInstanceState);
    // Inflated with attachToRoot false, so the container is not changed and the fragment attaches
    // the returned view itself.
    View v = layoutInflater.inflate(LayoutIds.lostPasswordLayout, container, false);
    bindViews(v);
    return v;
  }

  @Override
  public void showInvalidEmailError() {
    emailLayout.setError(getString(StringIds.invalidEmailError));
  }

  @Override
  public void showEmptyEmailError() {
    emailLayout.setError(getString(StringIds.emptyEmailError));
  }

  private void clearError() {
    emailLayout.setError(null);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    emailLayout = null;
  }

  @Override
  public String getLogTag() {
    return "LostPasswordFragment";
  }

  @Override
  protected int getTitleResId() {
    return StringIds.screenTitle;
  }

  @Override
  protected @Nullable MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.lostPasswordMenu,
        item -> handleMenuItem(item));
  }

  @Override
  protected boolean isMenuEnabled() {
    return true;
  }

  /**
   * The e-mail login's help link opens this screen from the start screen too, before any world session exists.
   */
  @Override
  protected boolean isSessionRequired() {
    return true;
  }

  @Override
  protected @Nullable PasswordRecoveryPresenter createPresenter() {
    return new PasswordRecoveryPresenterImpl();
  }

  @Override
  protected @Nullable PasswordRecoveryView createView() {
    return this;
  }

  @Override
  protected void onLoadData() {
    // All three must be non-null; otherwise the presenter has no account, and submitEmail then
    // sends nothing even for a well-formed address.
    if (session != null
        && presenter != null
        && session.accountManager != null) {
      presenter.setAccount(session.accountManager);
    }
  }
}
