package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import java.util.concurrent.atomic.AtomicBoolean;

public class SwitchView extends RadioGroup {
	/**
	 * The listener set from outside is held here, while the listener registered with RadioGroup
	 * itself is the wrapper created in init.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener;
	AtomicBoolean suppressCallbacks;
	
	public SwitchView(Context context) {
		super(context);
		this.init();
	}
	
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	/**
	 * Checks the given radio button id.
	 * Will not call this view's {@link RadioGroup.OnCheckedChangeListener}s.
	 */
	public void checkSilently(int id) {
		// The flag is cleared only after check returns, so this relies on RadioGroup calling the
		// listener synchronously. If check throws, the flag stays true.
		suppressCallbacks.set(true);
		super.check(id);
		suppressCallbacks.set(false);
	}
	
	/**
	 * {@inheritDoc}
	 * Sets the package external {@link RadioGroup.OnCheckedChangeListener}.
	 */
	@Override
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		// The override stops callers from replacing the internal wrapper. The wrapper forwards to
		// whatever listener is stored here.
		this.checkedChangeListener = listener;
	}
	
	private void init() {
		this.suppressCallbacks = new AtomicBoolean(false);
		super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup checkedGroup, int checkedRadioId) {
				if ( ! suppressCallbacks.get() && checkedChangeListener != null) {	// don't call listeners when we are set programmatically
					checkedChangeListener.onCheckedChanged(checkedGroup, checkedRadioId);
				}
			}
		});
	}
}
