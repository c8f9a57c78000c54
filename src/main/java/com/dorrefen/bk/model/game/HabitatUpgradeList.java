package com.dorrefen.bk.model.game;

public class HabitatUpgradeList extends UpgradeableModelObjectList<HabitatUpgrade> {

	public HabitatUpgradeList(int initialCapacity) {
		super(initialCapacity);
	}

	public HabitatUpgradeList() {}
}
