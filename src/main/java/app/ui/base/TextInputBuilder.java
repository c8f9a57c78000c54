package app.ui.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dorrefen.bk.ext.ResourceManager;

import parsing.ResponseParser;

/**
 * Mutable settings for a text input. All setters except setNumeric() return this for chaining, and
 * the public fields can also be set directly.
 */
public class TextInputBuilder {
    public String hint;
    public InputFilter[] inputFilters;
    public boolean isMultiLine;
    public boolean hasMaxLength;
    public int maxLength;
    public boolean isNumeric;
    public TextWatcher textWatcher;
    /**
     * Default input type: plain text with sentence capitalisation.
     */
    public int inputTypeFlags = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    public String initialText;
    public ResponseParser inputValidator;
    public String title;
    /**
     * IME options, {@code -1} if none are set.
     */
    public int imeOptions = -1;
    /**
     * Only setRequired() changes this, and it can only turn it on.
     */
    public boolean isRequired;
    public TextView.OnEditorActionListener editorActionListener;
    public boolean isSecure = false;

    public TextInputBuilder setMaxLength(int maxLength) {
        // hasMaxLength tells an unset limit apart from a maxLength that was set to 0.
        this.hasMaxLength = true;
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Sets the initial text and whether it is secure.
     *
     * @param initialText The text to start with
     * @param isSecure    whether the text is secure
     */
    public TextInputBuilder setSecureText(String initialText, boolean isSecure) {
        this.initialText = initialText;
        this.isSecure = isSecure;
        return this;
    }

    public TextInputBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setNumeric(boolean isNumeric) {
        this.isNumeric = isNumeric;
    }

    public TextInputBuilder setHintFromResource(Context context, int hintResId) {
        return setInitialText(ResourceManager.getInstance().getStringFromContext(context, hintResId));
    }

    public TextInputBuilder setSecureTextFromResource(Context context, int hintResId, boolean isSecure) {
        return setSecureText(ResourceManager.getInstance().getStringFromContext(context, hintResId), isSecure);
    }

    public TextInputBuilder setInitialText(String hint) {
        // Also resets isSecure to false, overriding an earlier setSecureText(..., true).
        return setSecureText(hint, false);
    }

    public TextInputBuilder setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
        return this;
    }

    public TextInputBuilder setInputFilters(InputFilter... inputFilters) {
        // The array is stored as passed, so later changes to it by the caller are seen here.
        this.inputFilters = inputFilters;
        return this;
    }

    /**
     * Marks the input text as required.
     */
    public TextInputBuilder setRequired() {
        this.isRequired = true;
        return this;
    }

    public TextInputBuilder setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
        return this;
    }

    public TextInputBuilder setHint(String hintText) {
        this.hint = hintText;
        return this;
    }

    public TextInputBuilder setHintText(String hint) {
        this.hint = hint;
        return this;
    }

    public TextInputBuilder setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        return this;
    }

    public TextInputBuilder setInputValidator(ResponseParser inputValidator) {
        this.inputValidator = inputValidator;
        return this;
    }
}
