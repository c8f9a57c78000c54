package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * TextView that greys its text when disabled.
 */
public class BkTextView extends TextView {
	private int enabledTextColor = -1;
	private boolean hasEnabledTextColor = false;

	public BkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept at construction, so enabling restores the initial colour even if setTextColor was
		// called later.
		this.enabledTextColor = getCurrentTextColor();
		this.hasEnabledTextColor = true;
	}

	public BkTextView(Context context) {
		this(context, null);
	}

	/**
	 * Disabling a BkTextView turns its text grey, enabling it restores the initial text-color.
	 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);

		if (value) {
			// re-use previous color
			if (hasEnabledTextColor) {
				setTextColor(enabledTextColor);
			}
		} else {
			setTextColor(getContext().getResources().getColor(R.color.text_grey));
		}
	}
}
