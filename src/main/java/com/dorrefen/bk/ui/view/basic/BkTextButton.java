package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorrefen.bk.R;

/**
 * BkTextButton is a Button that can hold an id and greys its text when disabled.
 */

public class BkTextButton extends Button {
	private int enabledTextColor = -1;
	private boolean hasEnabledTextColor = false;
	private int itemId;

	public BkTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BkTextButton(Context context) {
		this(context, null);
	}

	/**
	 * @return id of the button.
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * Set an id for this button.
	 *
	 * @param id id to store in the Button.
	 */
	public void setItemId(int id) {
		itemId = id;
	}

	public void setEnabled(boolean value) {
		super.setEnabled(value);

		if (value) {
			if (hasEnabledTextColor) {
				setTextColor(enabledTextColor);
				hasEnabledTextColor = false;
			}
		} else {
			// Saves the current colour before greying so enabling can restore it; while a colour
			// is already saved, it is kept so repeated disabling does not save the grey.
			if (!hasEnabledTextColor) {
				enabledTextColor = getCurrentTextColor();
				hasEnabledTextColor = true;
			}
			setTextColor(getContext().getResources().getColor(R.color.text_grey));
		}
	}
}
