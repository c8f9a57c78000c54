/*
 * List of GameResource entries, also marked Serializable, with the two ModelObjectList
 * constructors and nothing else.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.GameResource;

import java.io.Serializable;

public class GameResourceList extends ModelObjectList<GameResource> implements Serializable {
	public GameResourceList() {
		super();
	}

	public GameResourceList(int initialCapacity) {
		super(initialCapacity);
	}
}
