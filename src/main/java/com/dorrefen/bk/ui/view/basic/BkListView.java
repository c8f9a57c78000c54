/*
 * ListView whose size-change callback has an empty body, so ListView's own handling of a size
 * change is skipped.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BkListView extends ListView {

	public BkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BkListView(Context context) {
		super(context);
	}

	public BkListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// intentionally left blank
	}
}
