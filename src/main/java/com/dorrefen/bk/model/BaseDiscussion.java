/*
 * Abstract discussion with a name, a favourite flag, text and a date that is kept at its latest
 * value.
 */
package com.dorrefen.bk.model;

import com.dorrefen.common.model.BkDeviceDate;

public abstract class BaseDiscussion {
	public abstract String getName();

	public abstract boolean isFavorite();

	protected abstract void setDate(BkDeviceDate date);

	public abstract CharSequence getText();

	public abstract BkDeviceDate getDate();

	public void updateIfNewer(final BkDeviceDate other) {
		// An equal date leaves the stored one unchanged; a missing stored date always takes the
		// new one.
		if ((getDate() == null) || other.after(getDate())) {
			setDate(other);
		}
	}


}
