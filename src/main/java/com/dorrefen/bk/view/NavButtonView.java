/*
 * Inflates a navigation button whose label and icon come from the NavButtonView styled attributes,
 * and adds a notification bubble only when the notifications attribute is true. All three setters
 * funnel into setNotificationText, which writes text and visibility to that bubble, so they need a
 * button declared with notifications enabled.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.util.CountFormatter;

public class NavButtonView extends RelativeLayout {
	private TextView notificatorView;
	
	public NavButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's children here, which is why
		// findViewById below finds the label and icon.
		inflater.inflate(R.layout.view_nav_button, this);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavButtonView);
		TextView view = (TextView) findViewById(R.id.label);
		view.setText(array.getResourceId(R.styleable.NavButtonView_label, 0));
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageResource(array.getResourceId(R.styleable.NavButtonView_icon, 0));
		
		final boolean enableNotifications = array.getBoolean(R.styleable.NavButtonView_notifications, false);
		if (enableNotifications) {
			inflater.inflate(R.layout.view_nav_button_notificator, this);
			notificatorView = (TextView) findViewById(R.id.notificator);
			if (context.getResources().getBoolean(R.bool.is_tablet)){
				// Only the right margin is replaced on tablets; the other margins are kept.
				LayoutParams params = (LayoutParams) notificatorView.getLayoutParams();
				params.setMargins(params.leftMargin, params.topMargin, context.getResources().getDimensionPixelSize(R.dimen.tablet_bubble_margin_right), params.bottomMargin);
				notificatorView.setLayoutParams(params);
			}
		}
		
		// Recycled only after every attribute read.
		array.recycle();
	}
	
	public void setNotificationText(String number, int visibility) {
		notificatorView.setText(number);
		notificatorView.setVisibility(visibility);
	}
	
	public void setNotificator(int value) {
		// Zero or negative values still set the text but hide the bubble with INVISIBLE, which
		// keeps its space; 0 gives text "0", hidden.
		setNotificationText(String.valueOf(value), value > 0 ? View.VISIBLE : View.INVISIBLE);	
	}

    /**
     * Sets the counts to be displayed in the notification bubble; the bubble is hidden
     * if neither count is positive.
     * @param charlieCount the main count
     * @param delta the additional count
     */
    public void setNotificationCounts(int charlieCount, int delta) {
        // The bubble shows when either count is positive: (0, 3) shows it, (0, 0) hides it.
        setNotificationText(CountFormatter.format(charlieCount, delta),
                charlieCount > 0 || delta > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
