/*
 * Shows a progress dialog with the loading text over an activity and dismisses it when told; each
 * controller works once, since hiding is permanent.
 */
package com.dorrefen.bk.net;

import android.app.Activity;

import app.support.StringIds;

import com.dorrefen.bk.view.dialog.DialogView;
import com.dorrefen.bk.view.dialog.ProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import loading.LoadingIndicator;

/**
 * Default loading dialog controller
 */
class LoadingDialogController implements LoadingIndicator {
  private final Activity activity;
  /**
   * Set by hideLoading and never reset, so a showLoading that arrives after hideLoading shows
   * nothing.
   */
  private final AtomicBoolean dismissed = new AtomicBoolean(false);
  private DialogView dialog;

  LoadingDialogController(Activity activity) {
    this.activity = activity;
  }

  private void showMessage(String message) {
    if (!dismissed.get()) {
      dialog = new ProgressDialog.Builder(activity)
        .setMessage(message).build();
      dialog.show();
    }
  }

  @Override
  public void showLoading() {
    // No dialog is built for a finishing activity.
    if (!activity.isFinishing()) {
      showMessage(activity.getString(StringIds.loading_message));
    }
  }

  @Override
  public void hideLoading() {
    dismissed.set(true);
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
