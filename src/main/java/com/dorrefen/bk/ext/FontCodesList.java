package com.dorrefen.bk.ext;

import java.util.ArrayList;

/**
 * Each element is an inclusive range {start, stop}.
 */
class FontCodesList extends ArrayList<int[]> {
	private static final long serialVersionUID = 4544815408530756421L;

	public FontCodesList(int capacity) {
		super(capacity);
	}
	
	public void addRange(int start, int stop) {
		add(new int[] {start, stop});
	}
	
	// Returns true as soon as there is a range containing the given code.
	// Returns false as soon as there are no further ranges with start below the given code.
	public boolean containsCode(int code) {
		// Linear scan; with unsorted ranges the early exit can miss matches.
		boolean result = false;
		for (int i = 0, n = size(); i < n; ++i) {
			int[] range = get(i);
			if (code >= range[0] && code <= range[1]) {
				result = true;
				break;
			} 
			if (code < range[0]) {
				break;
			}
		}
		return result;
	}
}
