/*
 * Immutable pair of a long id and an int count that only code in this package can construct.
 */
package com.dorrefen.bk.ui.game.castle.units;

public class IdCountPair {

	private final int count;
	private final long id;

	IdCountPair(long id, int count) {
		this.id = id;
		this.count = count;
	}

	public int getCount() {
		return count;
	}

  long getId() {
		return id;
	}

}
