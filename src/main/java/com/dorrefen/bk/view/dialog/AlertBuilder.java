/*
 * Builds a dialog from an inflated layout through chained calls that set a title, add icon rows
 * with optional buttons and add a close button. The Builder constructor tries to create the dialog
 * and keeps a NullDialog if that throws. Every chained method then does nothing when no real
 * dialog exists. Row buttons dismiss before running their action, while the close button runs its
 * listener before dismissing. build returns the real dialog, the fallback, or null when the
 * Builder got a null activity.
 */
package com.dorrefen.bk.view.dialog;

import app.callback2.Action;
import app.callback2.Function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.view.BkImageView;
import com.dorrefen.bk.view.BkTextButton;
import com.dorrefen.bk.view.ImageLoader;

import app.log.Logger;

public final class AlertBuilder extends BkDialog {

    /**
     * Inflates the layout without a parent and installs it as the whole content, so the rows
     * container and buttons looked up later live inside this view.
     */
    private AlertBuilder(Activity activity) {
        super(activity);
        setContentView(LayoutInflater.from(activity).inflate(LayoutIds.gold_dialog, null));
    }

    public static class Builder {
        /**
         * At most one of dialog and fallbackDialog is set; both stay null when the constructor
         * receives a null activity.
         */
        AlertBuilder dialog;

        NullDialog fallbackDialog;

        public Builder(Activity context) {
            if (context != null) {
                try {
                    dialog = new AlertBuilder(context);
                } catch (Exception e) {
                    Logger.tag("BkGoldDialog").warn(this.getClass().getName(), e);
                    fallbackDialog = new NullDialog(context);
                }
            }
        }

        /**
         * Dismisses first and only then runs the action, so the callback runs with the dialog
         * already closed.
         */
        private void dismissAndRun(Action runnable, View v) {
            dialog.dismiss();
            runnable.call();
        }

        /**
         * Inflates one row against parent so its layout params are computed, but does not attach
         * it; addRow adds the returned view. Title and description views are made visible only for
         * non-empty text, and the button gets a handler and label only when a listener is given.
         */
        private View createRow(int icon, CharSequence title, CharSequence description,
                               Action clickListener, String clickMessage, LinearLayout parent) {
            View row = LayoutInflater.from(dialog.getContext()).inflate(LayoutIds.gold_dialog_row, parent, false);
            BkImageView iconView = ViewUtils.findChildView(row, MenuIds.gold_row_icon);
            ImageLoader.loadImageSafely(iconView.getContext(), iconView, icon);

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = ViewUtils.findChildView(row, MenuIds.gold_row_title);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }

            if (!TextUtils.isEmpty(description)) {
                TextView descriptionView = ViewUtils.findChildView(row, MenuIds.gold_row_description);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }

            if (clickListener != null) {
                BkTextButton clickButton = ViewUtils.findChildView(row, MenuIds.gold_row_button);
                clickButton.setOnClickListener(v -> dismissAndRun(clickListener, v));
                clickButton.setText(clickMessage);
            }
            return row;
        }

        /**
         * Runs the listener with the dialog and the constant 1 while the dialog is still showing,
         * then dismisses it.
         */
        private void runListenerAndDismiss(DialogInterface.OnClickListener clickListener, View v) {
            clickListener.onClick(dialog, 1);
            dialog.dismiss();
        }

        /**
         * The function receives the rows container and must return a View, since its result is
         * cast before being added; rows appear in call order.
         */
        public Builder addRow(Function create) {
            if (dialog != null) {
                LinearLayout parent = ViewUtils.findDialogView(dialog, MenuIds.gold_rows);
                parent.addView((View) create.apply(parent));
            }
            return this;
        }

        /**
         * Argument order differs from createRow: buttonTitle becomes the button text and action
         * its click handler.
         */
        public Builder addButtonRow(int drawableId, CharSequence title, CharSequence description, String buttonTitle, Action action) {
            if (dialog != null) {
                return addRow(parent ->
                        createRow(drawableId, title, description, action, buttonTitle, (LinearLayout) parent));
            }
            return this;
        }

        public Builder setCancelableFlag(boolean dismissByTouchOutside) {
            if (dialog != null) {
                dialog.setCancelable(dismissByTouchOutside);
            }
            return this;
        }

        /**
         * The title resource is formatted with cost first, then budget: setFormattedTitle(100, 30)
         * passes (30, 100). The same text goes to the visible message view and to the window
         * title.
         */
        public Builder setFormattedTitle(int budget, int cost) {
            if (dialog != null) {
                Context context = dialog.getContext();
                String title = context.getString(StringIds.gold_dialog_title, cost, budget);
                TextView titleTextView = dialog.findViewById(MenuIds.dialog_message);
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);
                dialog.setTitle(title);
            }
            return this;
        }

        /**
         * Reveals the button bar and relabels its gold button with the close string; the listener
         * is invoked without a null check, so it must be non-null.
         */
        public Builder setCloseButton(DialogInterface.OnClickListener clickListener) {
            if (dialog != null) {
                ViewUtils.findDialogView(dialog, MenuIds.button_bar).setVisibility(View.VISIBLE);
                Button buy = ViewUtils.findDialogView(dialog, MenuIds.gold_button);
                buy.setText(StringIds.close);
                buy.setOnClickListener(v -> runListenerAndDismiss(clickListener, v));
            }
            return this;
        }

        public DialogView build() {
            return dialog != null ? dialog : fallbackDialog;
        }
    }
}
