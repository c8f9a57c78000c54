package com.dorrefen.bk.util;

import android.util.SparseArray;

import com.dorrefen.bk.R;

/**
 * This class provides an index for the known modifier types
 * and maps them to the appropriate drawable
 *
 */
public enum ModifierType {
	/**
	 * Ids 1000 to 1009 and 1 to 6 must stay unique, because typesById keeps only the last constant
	 * put under a repeated id.
	 */
	UNIT_OFFENSE(1000, R.drawable.modifier_icon_4),         // overall offense
	UNIT_DEFENSE(1001, R.drawable.transit_defense),         // overall defense
	RESOURCE_PRODUCTION(1002, R.drawable.modifier_icon_3),  // resource production
	INFANTRY_OFFENSE(1003, R.drawable.modifier_icon_4),     // infantry offense modifier
	ARTILLERY_OFFENSE(1004, R.drawable.modifier_icon_4),    // artillery offense modifier
	CAVALRY_OFFENSE(1005, R.drawable.modifier_icon_4),      // cavalry offense modifier,
	INFANTRY_DEFENSE(1006, R.drawable.transit_defense),     // infantry defense modifier
	ARTILLERY_DEFENSE(1007, R.drawable.transit_defense),    // artillery defense modifier
	CAVALRY_DEFENSE(1008, R.drawable.transit_defense),      // cavalry defense modifier,
	MOVEMENT_SPEED(1009, R.drawable.modifier_icon_6),
	
	MODIFIER_BUILDSPEED(1, R.drawable.modifier_icon_1),
	MODIFIER_RESOURCE_PRODUCTION(3, R.drawable.modifier_icon_3), 
	MODIFIER_BATTLE_OFFENSE(4, R.drawable.modifier_icon_4), 
	MODIFIER_BATTLE_DEFENSE(5, R.drawable.modifier_icon_5),
	MODIFIER_MOVEMENT_SPEED(6, R.drawable.modifier_icon_6);

	/**
	 * Filled once when the class initializes, and only read after that.
	 */
	private final static SparseArray<ModifierType> typesById;
	static {
	    typesById  = new SparseArray<ModifierType>();
	    for (ModifierType type : values()) {
	    	typesById.put(type.value, type);
	    }
	}
	
	/**
	 * Returns null for an id that no constant uses, e.g. 2 or 1010.
	 */
	public static ModifierType forId(int id) {
		return typesById.get(id);
	}
	
	public final int value;
	public final int iconId;
	
	private ModifierType(int value, int iconId) {
		this.value = value;
		this.iconId = iconId;
	}
}
