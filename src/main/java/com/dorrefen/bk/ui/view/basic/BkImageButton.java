package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * BkImageButton offers a Image button that can take an id u. s. w..
 */
public class BkImageButton extends ImageButton {
	/**
	 * -1 marks a button whose id has not been set yet.
	 */
	private int itemId = -1;

	/**
	 * Constructor for this ImageButton. The id starts as unknown (-1).
	 *
	 * @param context The context
	 * @param attrs   The xml attributes.
	 */
	public BkImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BkImageButton(Context context) {
		this(context, null);
	}

	/**
	 * @return id stored in this button.
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * Set an id for this button.
	 *
	 * @param id id to store in the ImageButton.
	 */
	public void setItemId(int id) {
		itemId = id;
	}

	/**
	 * Disabling the view will disable clicks on it and fade it with a very low alpha.
	 */
	public void setEnabled(boolean value) {
		// Clickability is switched as well, so a disabled button ignores taps and shows at alpha
		// 80 of 255.
		super.setEnabled(value);
		super.setClickable(value);
		if (value) {
			setAlpha(255);
		} else {
			setAlpha(80);
		}
	}
}
