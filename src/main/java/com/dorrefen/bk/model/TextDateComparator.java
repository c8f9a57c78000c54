package com.dorrefen.bk.model;

import com.dorrefen.common.model.BkDeviceDate;

import app.errors.CompareUtils;

import java.util.Comparator;

/**
 * Orders discussions by text and breaks ties by date; a null discussion gives null text and a null
 * date instead of being dereferenced.
 */
final class TextDateComparator implements Comparator<BaseDiscussion> {

	private final boolean	ascending;

	TextDateComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(BaseDiscussion x, BaseDiscussion y) {
		final String textX = x != null ? x.getText().toString() : null;
		final String textY = y != null ? y.getText().toString() : null;
		// The text comparison puts y before x, while the date tie-break puts x before y, so the
		// two keys run in opposite directions for the same ascending flag.
		final int c = CompareUtils.compareStringsDirected(textY,textX, ascending);
		if (c == 0) {
			final BkDeviceDate dateX = x != null ? x.getDate() : null;
			final BkDeviceDate dateY = y != null ? y.getDate() : null;
			return CompareUtils.compareDatesDirected(dateX, dateY, ascending);
		}
		return c;
	}
}
