/*
 * Builds a dialog of text-entry fields with live validation and hands the typed values to a button
 * callback. The Builder collects a title, button labels, a listener and field descriptions, and
 * create() builds the dialog, sets up its buttons and adds one input row per field to the
 * container. Each field with a validator streams its text changes through a debounced Rx chain.
 * The chain validates off the main thread and switches error text and button state back on it.
 * Detaching from the window clears the inflater and binding and disposes the stored subscription.
 */
package com.dorrefen.bk.view.dialog;

import static com.dorrefen.bk.ext.ResourceManager.getInstance;
import static rxutil.DisposableUtils.dispose;
import static app.ui.util.ViewUtils.findDialogView;
import static app.ui.util.ViewUtils.requireAttached;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exception.ValidateDataException;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import app.callback2.ResultCallback;
import com.dorrefen.bk.view.dialog.EditTextDialogBinding;
import app.layout.TextInputBinding;
import app.support.BkDialogType;
import app.support.ColorRes;
import app.support.MenuIds;
import app.ui.base.TextInputBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.Notification;

import io.reactivex.disposables.Disposable;

import functions.SequenceMapper;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.jakewharton.rxbinding3.view.RxView;

import app.log.Logger;

public final class EditTextDialog extends Dialog {

    /**
     * Maps each validator to the input layout it drives, so a validation result can find its
     * field; a validator instance shared by two fields maps only to the last one bound.
     */
    private final Map<SequenceMapper, TextInputLayout> layouts = new HashMap<>();

    /**
     * Holds the subscription from the most recent bindValidation call; it is disposed when the
     * dialog leaves the window.
     */
    private Disposable disposable;

    @Nullable
    private LayoutInflater inflater;

    @Nullable
    private EditTextDialogBinding binding;

    /**
     * Private: instances come from Builder.create. Inflates the layout once and sets its root as
     * content, so fieldContainer and the button bindings exist before any field is added.
     */
    private EditTextDialog(@NonNull final Activity activity) {
        super(activity);

        inflater = LayoutInflater.from(activity);
        binding = EditTextDialogBinding.inflate(inflater);
        this.setContentView(binding.getRoot());
    }

    @NonNull
    private String[] getTextValues() {
        // Collects text in the child order of fieldContainer, casting each child to
        // TextInputLayout; a row without an EditText is skipped, so three rows whose middle one
        // lacks an EditText give two values.
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < requireAttached(binding).fieldContainer.getChildCount(); i++) {
            final TextInputLayout tiLayout = (TextInputLayout) requireAttached(binding).fieldContainer.getChildAt(i);
            final EditText editText = tiLayout.getEditText();
            if (editText != null) {
                result.add(editText.getText().toString());
            }
        }
        return result.toArray(new String[0]);
    }

    @NonNull
    private static Observable<Notification> validate(
            final @NonNull SequenceMapper validator,
            final @NonNull CharSequence input) throws IOException {

        // The validator returns an error message for bad input and null for good input.
        final CharSequence string = validator.apply(input);
        if (string != null) {
            // materialize turns the failure into an OnError notification, so a rejected value
            // reaches the subscriber as data and the text-change stream keeps running instead of
            // terminating.
            return (Observable) Observable.error(new ValidateDataException(string)).materialize();
        } else {
            // A valid value becomes an OnNext and then an OnComplete notification; neither is an
            // error, so applyValidation takes its valid branch twice.
            return (Observable) Observable.fromCallable(() -> identity(input)).materialize();
        }
    }

    private static CharSequence identity(CharSequence charSequence) {
        return charSequence;
    }


    /**
     * A valid result enables the buttons and puts the field's title back in its error area; an
     * error disables them and shows the exception's message there.
     */
    private void applyValidation(SequenceMapper parser, Notification result, String title) {

        if (!result.isOnError()) {
            setButtonsEnabled(true);
            TextInputLayout validLayout = layouts.get(parser);
            if (validLayout != null) {
                // The field's title (shown in the error area) replaces the error, as when it was added.
                validLayout.setError(title);
            }
        } else {
            final Throwable error = result.getError();
            setButtonsEnabled(false);
            TextInputLayout textInputLayout = layouts.get(parser);
            if (error != null && textInputLayout != null) {
                textInputLayout.setError(error.getMessage());
            }
        }
    }

    private static void logError(Throwable throwable) {
        Logger.tag("BkEditTextDialog").e(throwable);
    }

    /**
     * Does nothing once the inflater is cleared on detach. For each field, the builder's hint
     * becomes the prefilled text and initialText becomes the hint: on the EditText for secure
     * fields, on the layout's floating label otherwise.
     */
    private void addFields(@NonNull final List<TextInputBuilder> textInputBuilderList) {
        if (inflater != null) {
            for (final TextInputBuilder textInputBuilder : textInputBuilderList) {

                final TextInputBinding tiBinding = TextInputBinding.inflate(inflater, requireAttached(binding).fieldContainer, false);
                EditText editText = tiBinding.getRoot().getEditText();
                if (editText != null) {

                    if (textInputBuilder.isSecure) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    editText.setText(textInputBuilder.hint);
                    // Places the cursor after the prefilled text.
                    if (textInputBuilder.hint != null) {
                        editText.setSelection(textInputBuilder.hint.length());
                    }

                    // The error area is enabled only for validated fields, and the title is
                    // written into it as its starting text.
                    tiBinding.getRoot().setErrorEnabled(textInputBuilder.validation != null);
                    tiBinding.getRoot().setError(textInputBuilder.title);
                    tiBinding.getRoot().setErrorTextAppearance(BkDialogType.errorTextAppearance);

                    if (textInputBuilder.isSecure) {
                        editText.setHint(textInputBuilder.initialText);
                    } else {
                        tiBinding.getRoot().setHint(textInputBuilder.initialText);
                    }

                    if (textInputBuilder.validation != null) {
                        bindValidation(tiBinding.getRoot(), editText, textInputBuilder.validation, textInputBuilder.title);
                    }
                }
                // The row is added even when it has no EditText, so it still counts as a child in
                // getTextValues.
                requireAttached(binding).fieldContainer.addView(tiBinding.getRoot());
            }
        }
    }

    private void showPositiveButton(@NonNull final String title, @NonNull final View.OnClickListener listener) {
        Button button = findDialogView(this, MenuIds.positiveButton);
        button.setVisibility(View.VISIBLE);
        button.setText(title);
        button.setOnClickListener(listener);
    }

    private void showNegativeButton(@NonNull final String title, @NonNull final View.OnClickListener listener) {
        requireAttached(binding).negativeButton.getRoot().setVisibility(View.VISIBLE);
        requireAttached(binding).negativeButton.getRoot().setText(title);
        requireAttached(binding).negativeButton.getRoot().setOnClickListener(listener);
    }

    /**
     * Switches enabled, clickable and text color of the binding's negative button together, so it
     * looks and acts disabled at once.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        requireAttached(binding).negativeButton.getRoot().setEnabled(isEnabled);
        requireAttached(binding).negativeButton.getRoot().setClickable(isEnabled);

        int buttonTextColor = isEnabled ? ColorRes.textEnabled : ColorRes.textDisabled;
        requireAttached(binding).negativeButton.getRoot().setTextColor(ResourceManager.getInstance().getColor(buttonTextColor));
    }

    private void setTitle(@NonNull String title) {
        ((TextView) findDialogView(this, MenuIds.dialogTitle)).setText(title);
    }

    private void bindValidation(@NonNull final TextInputLayout textInputLayout, @NonNull final EditText editText, @NonNull final SequenceMapper inputValidator, @Nullable final String title) {
        textInputLayout.setErrorEnabled(true);
        layouts.put(inputValidator, textInputLayout);
        // Text changes are observed on the main thread, and the stream ends when the EditText
        // detaches. It waits 300 ms after the last change and runs the validator on the IO
        // scheduler, then returns to the main thread to update views. An exception thrown by the
        // validator itself goes to logError and ends this field's validation.
        disposable = RxTextView.textChanges(editText).takeUntil(RxView.detaches(editText)).debounce(300, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMap((charSequence) -> {
            return validate(inputValidator, charSequence);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((event) -> {

            applyValidation(inputValidator, event, title);

        }, (throwable) -> {
            logError(throwable);
        });
    }

    /**
     * Once inflater and binding are cleared, addFields does nothing.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        inflater = null;
        binding = null;
        dispose(disposable);
    }

    public static class Builder {

        private int titleRes;

        @Nullable
        private String title;

        @StringRes
        private int positiveRes, negativeRes;

        @Nullable
        private ResultCallback positiveListener, negativeListener;

        @NonNull
        private final List<TextInputBuilder> fields = new ArrayList<>();

        /**
         * Stays true: the Builder has no setter for it.
         */
        private boolean cancelable = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder setNegativeButton(int res) {
            this.negativeRes = res;
            // Clears any listener, so the negative click only dismisses.
            negativeListener = null;
            return this;
        }

        @NonNull
        public Builder setPositiveButton(int res, @Nullable ResultCallback listener) {
            this.positiveRes = res;
            this.positiveListener = listener;
            return this;
        }

        @NonNull
        public Builder addFields(@NonNull final TextInputBuilder... inputs) {
            Collections.addAll(fields, inputs);
            return this;
        }


        @NonNull
        public Dialog create(@NonNull final Activity activity) {
            try {
                final EditTextDialog dialog = new EditTextDialog(activity);
                // An explicit title wins; otherwise titleRes is looked up as a string.
                dialog.setTitle(title != null ? title : getInstance().getStringFromContext(activity, titleRes));

                // Each button is set up only when its label resource id is non-zero.
                if (positiveRes != 0) {
                    dialog.showNegativeButton(getInstance().getStringFromContext(activity, positiveRes), (view) -> onPositiveClick(dialog, view));
                }

                if (negativeRes != 0) {
                    dialog.showPositiveButton(getInstance().getStringFromContext(activity, negativeRes), (view) -> onNegativeClick(dialog, view));
                }

                dialog.setCancelable(cancelable);

                // An empty field list throws; like any exception in this block it is logged and
                // replaced by a NullDialog, so callers still get a Dialog back.
                if (fields.isEmpty()) {
                    throw new DumbDeveloperException("No fields in dialog - what you want to start here?");
                } else {
                    dialog.addFields(fields);
                }
                return dialog;
            } catch (Exception e) {
                Logger.tag("BkEditTextDialog").log(e, e.getMessage());
                return new NullDialog(activity);
            }
        }

        private void onPositiveClick(final EditTextDialog self, final View view) {
            if (positiveListener != null) {
                // Passes the current text of every row to the listener before dismissing.
                positiveListener.accept(self.getTextValues());
            }
            self.dismiss();
        }

        private void onNegativeClick(final EditTextDialog self, final View view) {
            if (negativeListener != null) {
                negativeListener.accept(self.getTextValues());
            }
            self.dismiss();
        }
    }
}
