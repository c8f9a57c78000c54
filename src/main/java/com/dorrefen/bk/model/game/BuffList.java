/*
 * Typed list of Buff entries that adds only constructors over ModelObjectList.
 */
package com.dorrefen.bk.model.game;

public class BuffList extends ModelObjectList<Buff> {

	public BuffList() {
		super();
	}

	public BuffList(int initialCapacity) {
		super(initialCapacity);
	}
}
