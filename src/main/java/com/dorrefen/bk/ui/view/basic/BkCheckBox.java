package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.view.SelectionListener;

import java.util.Set;

/**
 * Simulate a checkbox. When this ImageButton is set to checked, it shows the confirmation icon, when unchecked,
 * it's empty.
 */
public class BkCheckBox extends BkImageButton {
	/**
	 * Checked state, kept apart from the state of the underlying View.
	 */
	public boolean selected;

	/**
	 * Set to receive selection events.
	 */
	private SelectionListener selectionListener;

	/**
	 * Map to receive selected ids.
	 */
	private Set<Integer> selectionMap;

	/**
	 * Toggles the checked state; it is removed while disabled and restored on enable.
	 */
	public final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BkCheckBox checkbox = ((BkCheckBox) v);
			if (!checkbox.isSelected()) {
				checkbox.setSelected(true);
			} else {
				checkbox.setSelected(false);
			}
		}
	};

	/**
	 * Constructor for this ImageButton. Registers the click listener that toggles the selection.
	 *
	 * @param context The context
	 * @param attrs   The xml attributes.
	 */
	public BkCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(clickListener);
	}

	public BkCheckBox(Context context) {
		this(context, null);
	}

	public void setItemId(int id) {
		super.setItemId(id);
		// The checked state follows the selection map, so a recycled checkbox shows the state of
		// its new id rather than its previous one; with no map it is always cleared.
		setSelected(selectionMap != null && selectionMap.contains(id));
	}

	public void setSelectionMap(Set<Integer> map) {
		this.selectionMap = map;
	}

	/**
	 * Set the listener which get informed on selection changes.
	 *
	 * @param listener SelectionListener
	 */
	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Disabling the view will disable clicks on it and fade it with a very low alpha.
	 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		super.setClickable(value);
		if (value) {
			super.setOnClickListener(clickListener);
			setAlpha(255);
		} else {
			// Removing the listener as well as clickability keeps a disabled checkbox from
			// toggling.
			super.setOnClickListener(null);
			setAlpha(80);
		}
	}

	/**
	 * @return Checked-Status of the CheckBox
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets the CheckBox to checked.
	 *
	 * @param value Checked-Status of the CheckBox
	 */
	public void setSelected(boolean value) {
		// Every call writes through to the selection map and notifies the listener, even when the
		// state does not change, so restoring state in setItemId also fires the listener.
		if (value == true) {
			setImageResource(R.drawable.confirmation_action_icon);
			selected = true;
			if (selectionMap != null) {
				// The map is keyed by the current item id, so setItemId must run before selecting;
				// otherwise the default id -1 is stored.
				selectionMap.add(getItemId());
			}
		} else {
			setImageResource(0);
			selected = false;
			if (selectionMap != null) {
				selectionMap.remove(getItemId());
			}
		}
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(selected);
		}
	}
}
