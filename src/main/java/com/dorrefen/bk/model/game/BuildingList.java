/*
 * Holds Building entries in an upgradeable list and finds the highest level recorded for a given
 * building identifier.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.Building;

public class BuildingList extends UpgradeableModelObjectList<Building> {
	public BuildingList() {
		super();
	}

	public BuildingList(int initialCapacity) {
		super(initialCapacity);
	}

	public int getMaxLevel(String name) {
		int maxLevel = 0;
		for (Building building : this) {
			if (building.getIdentifier().equals(name)) {
				// Level 0 never wins, so an identifier with no match, or only level-0 entries,
				// yields 0.
				maxLevel = (building.level != 0 && building.level > maxLevel) ? building.level : maxLevel;
			}
		}
		return maxLevel;
	}
}
