package app.ui.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dorrefen.bk.ext.ResourceManager;

import functions.SequenceMapper;

/**
 * Mutable settings for a text input. All setters except setNumeric() return this for chaining, and
 * the public fields can also be set directly.
 */
public class TextInputBuilder {
    public String hint;
    /**
     * Whether the hint is shown inside the input instead of as the floating label.
     */
    public boolean hintInInput;
    public InputFilter[] filters;
    public boolean isMultiLine;
    public boolean counterEnabled;
    public int counterMaxLength;
    public boolean isNumeric;
    public TextWatcher textWatcher;
    /**
     * Default input type: plain text with sentence capitalisation.
     */
    public int inputType = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    public String initialText;
    /**
     * The text the input starts with.
     */
    public String text;
    /**
     * Returns an error text for invalid input, null for valid input.
     */
    public SequenceMapper validation;
    public boolean resetOnBind;
    /**
     * Set by build(), once the field has been made for a cell.
     */
    public boolean created;
    public boolean focused;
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
        // counterEnabled tells an unset limit apart from a maxLength that was set to 0.
        this.counterEnabled = true;
        this.counterMaxLength = maxLength;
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
        return setHint(ResourceManager.getInstance().getStringFromContext(context, hintResId));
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
        this.filters = inputFilters;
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

    public TextInputBuilder setValidator(SequenceMapper validation) {
        this.validation = validation;
        return this;
    }

    public TextInputBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TextInputBuilder setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Appends a filter to the ones already set.
     */
    public TextInputBuilder addFilter(InputFilter filter) {
        int count = filters == null ? 0 : filters.length;
        InputFilter[] all = new InputFilter[count + 1];
        if (count > 0) {
            System.arraycopy(filters, 0, all, 0, count);
        }
        all[count] = filter;
        filters = all;
        return this;
    }

    public TextInputBuilder multiLine() {
        this.isMultiLine = true;
        this.inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        return this;
    }

    public TextInputBuilder setHint(Context context, int hintResId) {
        return setHint(context, hintResId, false);
    }

    public TextInputBuilder setHint(Context context, int hintResId, boolean hintInInput) {
        this.hintInInput = hintInInput;
        return setHint(ResourceManager.getInstance().getStringFromContext(context, hintResId));
    }

    /**
     * Sets the hint and marks the field as created for the cell that shows it.
     */
    public TextInputBuilder build(Context context, int hintResId) {
        this.created = true;
        return setHint(context, hintResId);
    }

    public void onFocusChanged(boolean hasFocus) {
        this.focused = hasFocus;
    }
}
