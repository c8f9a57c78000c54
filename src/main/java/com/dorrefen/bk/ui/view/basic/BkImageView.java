package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fades its image when disabled.
 */
public class BkImageView extends ImageView {

	public BkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BkImageView(Context context) {
		this(context, null);
	}

	/**
	 * Disabling the view fades it with a very low alpha.
	 */
	public void setEnabled(boolean value) {
		// Unlike the other views, this does not call super.setEnabled, so only the look changes.
		int alpha = value ? 255 : 80;
		// Below API 16 the whole view is faded; from 16 only the image alpha is changed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setAlpha(alpha);
		} else {
			setImageAlpha(alpha);
		}
	}
}
