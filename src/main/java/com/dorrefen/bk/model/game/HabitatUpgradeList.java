/*
 * Upgradeable list of HabitatUpgrade entries; the no-argument constructor relies on the implicit
 * superclass constructor.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.HabitatUpgrade;

public class HabitatUpgradeList extends UpgradeableModelObjectList<HabitatUpgrade> {

	public HabitatUpgradeList(int initialCapacity) {
		super(initialCapacity);
	}

	public HabitatUpgradeList() {}
}
