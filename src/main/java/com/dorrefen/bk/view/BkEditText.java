/*
 * Text field that sends keyboard submission to a listener, applies a typeface and an input mode
 * read from XML attributes, and catches IndexOutOfBoundsException during input-connection setup
 * and long clicks. The constructor installs one editor-action listener that calls
 * handleEditorAction, which forwards Go or Enter to submitListener; setSubmitButton sets that
 * listener to click a button. For multi-line input, the setText override strips one leading space,
 * pairing with the space that performLongClick puts into an empty field.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.support.ResourceIds;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.TypefaceManager;

import app.log.Logger;

/**
 * Advanced EditText widget with additional features like submit listener handling
 * (Go IME action or Enter key) and specific input type configurations (password, single-line).
 * <p>
 * It also handles custom typeface assignment and defensive measures for long-click selection.
 */
public class BkEditText extends AppCompatEditText {

    /**
     * Listener invoked when the user submits the text (Go action or Enter key on the keyboard).
     */
    public interface SubmitListener {

        /**
         * Called when the text field submission is triggered via the keyboard ime options.
         */
        public void onSubmit();
    }

    /**
     * Cached so initEditorActionListener reuses one lambda instead of creating a new one on each
     * call.
     */
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * Null until setSubmitButton; while null, Go and Enter are still consumed but nothing runs.
     */
    private SubmitListener submitListener;

    public BkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Installed before reading attributes, so submit handling is in place even when an
        // obtainStyledAttributes result is null and the method returns early.
        initEditorActionListener();

        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.TOOLBAR_ATTRS);
        if (attributes == null) {
            return;
        }
        int typefaceName = attributes.getInt(ResourceIds.VIEW_LIST, TypefaceManager.BODY_KEY);
        attributes.recycle();

        Typeface typeface = ResourceManager.getInstance().getTypeface(typefaceName);

        if (typeface != null) {
            Typeface currentTypeface = getTypeface();
            // Keeps the current style when swapping in the managed typeface; with no current
            // typeface the style is 0.
            int style = currentTypeface == null ? 0 : currentTypeface.getStyle();
            setTypeface(typeface, style);
        }

        TypedArray inputAttributes = context.obtainStyledAttributes(attrs, ResourceIds.GAUGE_ATTRS);

        if (inputAttributes == null) {
            return;
        }

        int inputMode = inputAttributes.getInt(ResourceIds.STATE_NONE, -1);
        inputAttributes.recycle();

        // The attribute defaults to -1, so when it is absent neither mode is applied and the XML
        // input type stands; 0 gives single-line, 1 gives password.
        if (inputMode == 0) {
            setSingleLineText();
        } else if (inputMode == 1) {
            setPasswordMode();
        }
    }

    private boolean handleEditorAction(TextView tv, int actionId, KeyEvent event) {
        // Enter counts only on ACTION_DOWN, so the matching key-up is not consumed here; a match
        // returns true and consumes the action even without a listener.
        if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (this.submitListener != null) {
                this.submitListener.onSubmit();
            }
            return true;
        }
        return false;
    }

    private void initEditorActionListener() {
        if (this.editorActionListener == null) {
            this.editorActionListener = (view, i, event) -> handleEditorAction(view, i, event);
        }
        setOnEditorActionListener(this.editorActionListener);
    }

    public void setSubmitButton(final Button submitButton) {
        setImeOptions(EditorInfo.IME_ACTION_GO);
        this.submitListener = new SubmitListener() {
            @Override
            public void onSubmit() {
                // Submission performs a click on the captured button, running that button's own
                // click handler.
                submitButton.performClick();
            }
        };
    }

    /**
     * Clears the text of a recycled field.
     */
    public void reset() {
        setText(null);
    }

    public void setSingleLineText() {
        setRawInputType(33);
        setSingleLine();
    }

    public void setMultiLineText() {
        setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        setRawInputType(180305);
        setSingleLine(false);
        // With the editor listener cleared, Go and Enter no longer reach submitListener; in this
        // class only initEditorActionListener, called from the constructor, installs it.
        setOnEditorActionListener(null);
    }

    public void setPasswordMode() {
        setTransformationMethod(new PasswordTransformationMethod());
        int type = 524416 | InputType.TYPE_CLASS_TEXT;
        setRawInputType(type);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = null;
        try {
            inputConnection = super.onCreateInputConnection(outAttrs);
        } catch (IndexOutOfBoundsException e) {
            Logger.tag("BkEditText").log(e);
        }
        // Gives the IME a hint even when the hint is shown by a surrounding TextInputLayout rather
        // than set on this field: the nearest such ancestor's hint is copied.
        if (inputConnection != null && outAttrs.hintText == null) {
            for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
                if (p instanceof TextInputLayout) {
                    outAttrs.hintText = ((TextInputLayout) p).getHint();
                    break;
                }
            }
        }
        // Falls back to a BaseInputConnection when super threw or returned null, so this override
        // never returns null.
        return inputConnection == null ? new BaseInputConnection(this, true) : inputConnection;
    }

    @Override
    public boolean performLongClick() {
        // an empty multi-line input gets a single space before the long click.
        if ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) > 0) {
            if (getText().length() == 0) {
                // setTextValue calls super.setText directly, so this space is not stripped by the
                // setText override below.
                setTextValue(" ");
            }
        }
        try {
            return super.performLongClick();
        } catch (IndexOutOfBoundsException e) {
            Logger.tag("BkEditText").log(e);
            return false;
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // for a multi-line input, drop a leading space such as the one inserted
        // in performLongClick.
        if ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) > 0) {
            if (text != null && text.length() > 0 && text.charAt(0) == ' ') {
                // Only one space is removed, e.g. "  hi" becomes " hi"; fields without the
                // multi-line flag keep the text unchanged.
                text = text.subSequence(1, text.length());
            }
        }
        super.setText(text, type);
    }

    public void setTextValue(CharSequence text) {
        // Bypasses the leading-space stripping in setText(CharSequence, BufferType) above.
        super.setText(text, TextView.BufferType.SPANNABLE);
    }

    public SubmitListener getSubmitListener() {
        return this.submitListener;
    }
}
