/*
 * Shows a non-cancellable progress dialog with an optional message. The Builder tries to create
 * the dialog and keeps a NullDialog if that throws. setMessage only touches a real dialog, and
 * build returns whichever object exists.
 */
package com.dorrefen.bk.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import app.log.Logger;

public final class ProgressDialog extends BkDialog {

    private ProgressDialog(Activity context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(LayoutIds.progress_dialog, null);
        setContentView(view);
        // Neither the back key nor a touch outside can close it, so callers must dismiss it
        // themselves.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final NullDialog fallbackDialog;
        private final ProgressDialog dialog;

        /**
         * Exactly one of dialog and fallbackDialog is set once the constructor returns, and both
         * are final.
         */
        public Builder(Activity context) {
            ProgressDialog loginDialog = null;
            NullDialog nullDialog = null;
            try {
                loginDialog = new ProgressDialog(context);
            } catch (Exception exception) {
                Logger.tag("BkProgressDialog").logWarning(exception, exception.getMessage());
                nullDialog = new NullDialog(context);
            }
            this.fallbackDialog = nullDialog;
            this.dialog = loginDialog;
        }

        public Builder setMessage(String text) {
            if (dialog != null) {
                // Looks up the message view on each call, so a later call replaces earlier text.
                TextView loadingView = ViewUtils.findDialogView(dialog, MenuIds.progress_message);
                loadingView.setText(text);
            }
            return this;
        }

        public DialogView build() {
            return dialog != null ? dialog : fallbackDialog;
        }
    }
}
