/*
 * Sets up an EditText as a single-line, auto-correcting text field with a Next action and an
 * editor listener that submits on Go or Enter. Later calls reshape it: setMultiLine and
 * setLineRange turn it into a multi-line field without submission, and setEmailInput and
 * setPasswordInput swap the input type. Calling setup again restores the single-line state and the
 * submit listener.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * BkEditText contains several functions that are used to setup an input field.
 */
public class BkEditText extends EditText {
	private final transient TransformationMethod defaultTransformation;
	SubmitListener submitListener;
	private TextView.OnEditorActionListener editorActionListener;

	public BkEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Captured before setup runs so that setup can later put back the default transformation
		// after setPasswordInput has replaced it.
		defaultTransformation = getTransformationMethod();
		setup();
	}

	public BkEditText(Context context) {
		this(context, null);
	}

	public void setup() {
		setGravity(Gravity.CENTER_VERTICAL);
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
		setTransformationMethod(defaultTransformation);
		setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT);
		setBackgroundResource(android.R.drawable.editbox_background_normal);
		// Built only once, so repeated setup calls re-register the same listener instead of
		// creating new ones.
		if (this.editorActionListener == null) {
			this.editorActionListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Reacts to the Go action, or to a hardware Enter key on its down event only,
					// so the matching up event does not submit a second time.
					if (actionId == EditorInfo.IME_ACTION_GO || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
						if (submitListener != null) {
							submitListener.onSubmit();
							hideKeyboard();
						}
						// The action counts as handled even when no submit listener is set.
						handled = true;
					}
					return handled;
				}
			};
		}

		setOnEditorActionListener(editorActionListener);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public void setOnSubmitListener(SubmitListener submitListener) {
		this.submitListener = submitListener;
	}

	public void setMultiLine() {
		setGravity(Gravity.TOP);
		setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_LONG_MESSAGE | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
		setSingleLine(false);
		// With the editor listener removed, neither Go nor Enter submits; calling setup puts the
		// listener back.
		setOnEditorActionListener(null);
	}

	/**
	 * Adjust the minimum / maximum lines of a textview that is
	 * dynamically generated.
	 *
	 * @param minLines Minimum visible lines.
	 * @param lines    Maximum visible lines.
	 */
	public void setLineRange(int minLines, int lines) {
		// The field is made multi-line first so that the line limits apply to a multi-line field.
		setMultiLine();
		setMinLines(minLines);
		setMaxLines(lines);
		setVerticalScrollBarEnabled(true);
	}

	/**
	 * Sets the text with a spannable buffer type.
	 */
	public void setTextValue(CharSequence text) {
		super.setText(text, BufferType.SPANNABLE);
	}

	public void setGoAction() {
		setImeOptions(EditorInfo.IME_ACTION_GO);
	}

	/**
	 * configure for email-input
	 */
	public void setEmailInput() {
		// Replaces the whole input type, so the sentence-capitalisation and auto-correct flags
		// from setup are dropped.
		int inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		setInputType(inputType);
	}

	/**
	 * configure for password-input
	 */
	public void setPasswordInput() {
		// Replaces every earlier input type, so the text class set in setup is included again
		// here.
		int inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
		setTransformationMethod(new PasswordTransformationMethod());
		setInputType(inputType);
	}
}
