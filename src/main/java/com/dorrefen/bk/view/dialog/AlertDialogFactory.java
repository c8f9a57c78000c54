/*
 * Assembles a configurable alert. The nested Builder records the title and the message, each as
 * literal text or as a string resource with optional format arguments. It also records up to two
 * buttons with listeners, an optional custom view, flags and an optional countdown date. create()
 * applies all of these to a freshly inflated dialog in a fixed order, and any exception there is
 * logged and replaced by a NullDialog, or by null when no activity was given. Button clicks go
 * through onPositiveClick and onNeutralClick, which decide whether the shared dismissListener
 * closes the dialog.
 */
package com.dorrefen.bk.view.dialog;

import app.callback2.Function;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.view.BkLinkClickableTextView;
import com.dorrefen.common.model.BkDeviceDate;

import app.log.Logger;

public class AlertDialogFactory extends BkDialog {

    /**
     * Set only by setCancelableFlag, which create() feeds with the builder's
     * canceledOnTouchOutside value; isDismissed returns it.
     */
    private boolean cancelable;

    /**
     * Whether the alert shows an unexpected error rather than an expected server message.
     */
    private boolean unexpected;

    public boolean isUnexpected() {
        return unexpected;
    }

    /**
     * Inflates the chosen layout without a parent and installs it; the Builder fills in its views
     * afterwards.
     */
    protected AlertDialogFactory(Activity context, int layoutResId) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view);
    }

    /**
     * Zero means unset for the text and button resource ids, and -1 means unset for
     * customLayoutResId; a button whose id stays zero is left as the layout defines it.
     */
    public static class Builder {
        private String titleText;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener positiveListener;
        private BkDeviceDate date;
        private CharSequence messageText;
        private int titleResId;
        private int messageResId;
        private Object[] titleArgs;
        private Object[] messageArgs;
        private View customView;
        private boolean neutralDismiss;
        private boolean positiveDismiss;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private boolean unexpected;
        private int layoutResId = LayoutIds.alert_dialog;
        private int customLayoutResId = -1;
        private int positiveButtonResId;
        private int neutralButtonResId;
        private Function dateFormatter;

        /**
         * Returns null for resource id 0, a plain string when args is null or empty, and a
         * formatted string otherwise; a resource with one placeholder and args {5} yields its text
         * with 5 substituted.
         */
        private String resolveText(Activity context, int textRes, Object[] args) {
            if (textRes == 0) {
                return null;
            }
            ResourceManager resourceManager = ResourceManager.getInstance();
            if (args == null || args.length == 0) {
                return resourceManager.getStringFromContext(context, textRes);
            } else {
                return resourceManager.getFormattedStringFromContext(context, textRes, args);
            }
        }

        /**
         * Reports BUTTON_NEGATIVE because the neutral button is the layout's negative_button view.
         * The listener runs first, and dismissListener then closes the dialog if there is no
         * listener or neutralDismiss is set. After setNeutralButtonResId the listener already is
         * dismissListener and neutralDismiss keeps its earlier value, false by default, so the
         * dialog is dismissed once.
         */
        private void onNeutralClick(AlertDialogFactory dialog, View v) {
            if (neutralListener != null) {
                neutralListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            if (this.neutralListener == null || neutralDismiss) {
                dismissListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }

        /**
         * Same rule as onNeutralClick: a listener given with dismissOnClick false must close the
         * dialog itself if it should close.
         */
        private void onPositiveClick(AlertDialogFactory dialog, View v) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }

            if (positiveListener == null || positiveDismiss) {
                dismissListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }

        /**
         * A supplied customView wins over customLayoutResId; the chosen view is appended to the
         * container, which is then made visible.
         */
        private void addCustomView(Activity context, AlertDialogFactory dialog) {
            if (customView != null || customLayoutResId != -1) {
                ViewGroup message = ViewUtils.findDialogView(dialog, MenuIds.custom_view_container);
                final View view = (customView != null) ? customView : LayoutInflater.from(context).inflate(customLayoutResId, null);
                message.addView(view);
                message.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Text comes straight from the resource id through setText, whereas the positive button
         * resolves its label through ResourceManager.
         */
        private void setupNeutralButton(AlertDialogFactory dialog) {
            if (neutralButtonResId != 0) {
                Button neutral = ViewUtils.findDialogView(dialog, MenuIds.negative_button);
                neutral.setVisibility(View.VISIBLE);
                neutral.setText(neutralButtonResId);
                neutral.setOnClickListener(v -> onNeutralClick(dialog, v));
            }

        }

        private void setupPositiveButton(AlertDialogFactory dialog) {
            if (positiveButtonResId != 0) {
                Button positive = ViewUtils.findDialogView(dialog, MenuIds.positive_button);
                positive.setVisibility(View.VISIBLE);
                positive.setText(ResourceManager.getInstance().getStringFromContext(positive.getContext(), positiveButtonResId));
                positive.setOnClickListener(v -> onPositiveClick(dialog, v));
            }
        }

        /**
         * Null or empty text leaves the view in its layout state. Every shown view first gets
         * scrolling. A BkLinkClickableTextView keeps it and receives linkified text, while any
         * other TextView has it replaced by LinkMovementMethod before the text is set.
         */
        private void setupTextView(AlertDialogFactory dialog, int textViewId, CharSequence text) {
            if (!TextUtils.isEmpty(text)) {
                TextView textView = ViewUtils.findDialogView(dialog, textViewId);
                textView.setMovementMethod(new ScrollingMovementMethod());
                textView.setVisibility(View.VISIBLE);
                if (textView instanceof BkLinkClickableTextView) {
                    ((BkLinkClickableTextView)textView).setLinkifiedText(text);
                } else {
                    textView.setMovementMethod(new LinkMovementMethod());
                    textView.setText(text);
                }
            }
        }

        /**
         * Steps run in this order: inflate, custom view, title, message, Dialog cancelable,
         * buttons, touch-outside flag, unexpected flag, date. A failure at any step discards the
         * partly built dialog.
         */
        public AlertDialogFactory create(Activity context) {
            AlertDialogFactory dialog = null;
            try {
                dialog = new AlertDialogFactory(context, layoutResId);
                addCustomView(context, dialog);
                // Literal text wins when non-empty; otherwise the resource is resolved, so
                // setTitleResId(r) after setTitleText("x") clears the text and r is used.
                CharSequence text = TextUtils.isEmpty(titleText)
                        ? resolveText(context, titleResId, titleArgs)
                        : titleText;
                setupTextView(dialog, MenuIds.dialog_title, text);
                text = TextUtils.isEmpty(messageText)
                        ? resolveText(context, messageResId, messageArgs)
                        : messageText;
                setupTextView(dialog, MenuIds.dialog_message, text);
                // Dialog.setCancelable takes the builder's cancelable, while the instance's own
                // cancelable field, set two steps later, takes canceledOnTouchOutside.
                dialog.setCancelable(cancelable);

                setupPositiveButton(dialog);
                setupNeutralButton(dialog);
                AlertDialogFactory.setCancelableFlag(dialog, canceledOnTouchOutside);
                dialog.unexpected = unexpected;

                // The date shares the message view, so once the countdown runs, the formatter's
                // output replaces the message text every second.
                if (date != null) {
                    TextView dateView = ViewUtils.findDialogView(dialog, MenuIds.dialog_message);
                    dateView.setVisibility(View.VISIBLE);
                    dialog.setDateFields(date, dateView, dateFormatter);
                }
            } catch (Exception e) {
                dialog = (context != null) ? new NullDialog(context) : null;
                Logger.tag("BkAlertDialog").error(e);
            }
            return dialog;
        }

        /**
         * The formatter's result is cast to CharSequence when the countdown updates the view, so
         * it must return text.
         */
        public Builder setDate(BkDeviceDate date, Function dateFormatter) {
            this.date = date;
            this.dateFormatter = dateFormatter;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Marks the alert as an unexpected error (a throwable's message), not a server message. */
        public Builder setUnexpected(boolean unexpected) {
            this.unexpected = unexpected;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        /**
         * Each message setter clears the other sources, so the last call decides; setMessageFormat
         * with no args behaves like setMessageResId.
         */
        public Builder setMessageResId(int messageResId) {
            this.messageText = null;
            this.messageResId = messageResId;
            this.messageArgs = null;
            return this;
        }

        public Builder setMessageFormat(int messageResId, Object... messageArgs) {
            this.messageText = null;
            this.messageResId = messageResId;
            this.messageArgs = messageArgs;
            return this;
        }

        public Builder setMessageText(CharSequence message) {
            this.messageText = message;
            this.messageResId = 0;
            this.messageArgs = null;
            return this;
        }

        /**
         * Uses the shared dismissListener, so a click only closes the dialog; neutralDismiss is
         * left at its current value.
         */
        public Builder setNeutralButtonResId(int text) {
            this.neutralButtonResId = text;
            this.neutralListener = dismissListener;
            return this;
        }

        /**
         * With dismissOnClick false and a non-null listener, a click runs the listener and leaves
         * the dialog open.
         */
        public Builder setNeutralButton(int neutralButtonText,
                                        DialogInterface.OnClickListener listener,
                                        boolean dismissOnClick) {
            this.neutralButtonResId = neutralButtonText;
            this.neutralListener = listener;
            this.neutralDismiss = dismissOnClick;
            return this;
        }

        public Builder setPositiveButtonResId(int text) {
            this.positiveButtonResId = text;
            this.positiveListener = dismissListener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener,
                                         boolean dismissOnClick) {
            this.positiveButtonResId = positiveButtonText;
            this.positiveListener = listener;
            this.positiveDismiss = dismissOnClick;
            return this;
        }

        /**
         * Title setters follow the same last-call-wins rule as the message setters.
         */
        public Builder setTitleResId(int titleResId) {
            this.titleText = null;
            this.titleResId = titleResId;
            this.titleArgs = null;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            this.titleResId = 0;
            this.titleArgs = null;
            return this;
        }

        /**
         * Defaults dismissOnClick to true, so the dialog closes after the listener runs.
         */
        public Builder setNeutralButton(int neutralButtonText, DialogInterface.OnClickListener listener) {
            return setNeutralButton(neutralButtonText, listener, true);
        }

        /**
         * Same default as the neutral overload.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(positiveButtonText, listener, true);
        }
    }

    /**
     * Reports the cancelable field, which create() fills from canceledOnTouchOutside.
     */
    @Override
    public boolean isDismissed() {
        return cancelable;
    }

    /**
     * Static and package-private; in this code only create() calls it.
     */
    static void setCancelableFlag(AlertDialogFactory dialog, boolean dismissByTouchOutside) {
        dialog.cancelable = dismissByTouchOutside;
    }
}
