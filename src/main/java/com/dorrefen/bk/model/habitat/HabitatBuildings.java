/*
 * Holds the primary keys of a habitat's buildings and answers queries by resolving each key
 * through the GameModel's building list at call time. Every lookup walks the keys in list order
 * and skips keys that do not resolve to a building, and the single-building queries return the
 * first hit. The four list filters for active, constructable, upgradable and destroyable buildings
 * return null, not an empty list, when no building qualifies.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.util.collections.ArrayUtils;
import app.log.Logger;

import java.util.ArrayList;

/**
 * List of {@link Building} primary keys.
 *
 */
public class HabitatBuildings extends ArrayList<Integer> {
	public HabitatBuildings() {
		super();
	}

	public HabitatBuildings(int capacity) {
		super(capacity);
	}

	/**
	 * The key is boxed and matched by value, with a linear scan.
	 */
	public boolean hasBuilding(int buildingkey) {
		return this.contains(buildingkey);
	}

	public int getCurrentLevel(String identifier, GameModel gameModel) {
		for (Integer key : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(key);
			if (b != null && b.getBaseIdentifier().equals(identifier)) {
				return b.level;
			}
		}
		// A missing identifier is logged at debug level, with an exception attached for its stack
		// trace, and -1 is returned instead of throwing, so callers must check for it.
		String s = "#getCurrentLevel There is no building with baseIdentifier " + identifier + " in this habitat";
		Logger.d(HabitatBuildings.class.getName(), s, new IllegalArgumentException(s));
		return -1;
	}

	public int getPrimaryKey(String identifier, GameModel gameModel) {
		for (Integer key : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(key);
			if (b != null && b.getBaseIdentifier().equals(identifier)) {
				return b.primaryKey;
			}
		}
		// Same not-found handling as getCurrentLevel: a debug log and a -1 result.
		String s = "#getPrimaryKey There is no building with baseIdentifier " + identifier + " in this habitat";
		Logger.d(HabitatBuildings.class.getName(), s, new IllegalArgumentException(s));
		return -1;
	}

	public BuildingList getBuildingsMatching(GameModel model, int... functionTypes) {
		BuildingList matching = new BuildingList();
		// Function types form the outer loop, so results are grouped by type: with types 3 then 5,
		// a building with only 5 comes after one with only 3 whatever the key order. The contains
		// check stops a building with several requested functions from being added twice; passing
		// no types gives an empty list.
		for (int func : functionTypes) {
			for (Integer i : this) {
				Building b = model.buildingList.findByPrimaryKey(i.intValue());
				if (b != null && b.hasFunctions()) {
					if (ArrayUtils.contains(b.functions, func) && !matching.contains(b)) {
						matching.addBuilding(b);
					}
				}
			}
		}
		return matching;
	}

	public SparseIntArray getBuildingValues(int type, GameModel model) {
		SparseIntArray values = null;
		// The type is a key into each building's valuesByType, not a primary key; the first
		// building holding it supplies the values, or null is returned if none does.
		Building b = findBuildingWithKey(type, model);
		if (b != null) {
			values = b.valuesByType.get(type);
		}
		return values;
	}

	public Building findBuildingWithKey(int key, GameModel gameModel) {
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			if (b != null && b.hasValues() && b.valuesByType.indexOfKey(key) >= 0) {
				return b;
			}
		}
		return null;
	}

	/**
	 * @return the first non-empty sparse array found among these buildings.
	 */
	public SparseIntArray getFirstSparseArray(GameModel gameModel) {
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			// Null and empty arrays are both skipped, so a null result means no building here has
			// any values.
			if (b != null && b.sparseValues != null && b.sparseValues.size() > 0) {
				return b.sparseValues;
			}
		}
		return null;
	}

	public BuildingList getActiveBuildings(GameModel gameModel) {
		BuildingList list = null;
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			if (b != null && b.isActive()) {
				// The list is created only on the first match, which is why the result is null
				// when nothing matches; the three filters below follow the same pattern.
				if (list == null) list = new BuildingList();
				list.addBuilding(b);
			}
		}
		return list;
	}

	public BuildingList getConstructableBuildings(GameModel gameModel) {
		BuildingList list = null;
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			if (b != null && b.isConstructable()) {
				if (list == null) list = new BuildingList();
				list.addBuilding(b);
			}
		}
		return list;
	}

	public BuildingList getUpgradableBuildings(GameModel gameModel) {
		BuildingList list = null;
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			if (b != null && b.isUpgradable()) {
				if (list == null) list = new BuildingList();
				list.addBuilding(b);
			}
		}
		return list;
	}

	public BuildingList getDestroyableBuildings(GameModel gameModel) {
		BuildingList list = null;
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			if (b != null && b.isDestroyable()) {
				if (list == null) list = new BuildingList();
				list.addBuilding(b);
			}
		}
		return list;
	}

	public Building findMatchingBuilding(Building other, GameModel gameModel) {
		// Matches by base identifier, not by primary key, so it finds the building here with the
		// same base identifier as the argument; a null argument gives null.
		return other != null ? findBuildingByIdentifier(other.getBaseIdentifier(), gameModel) : null;
	}

	public Building findBuildingByIdentifier(String identifier, GameModel gameModel) {
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			if (b != null && b.getBaseIdentifier().equals(identifier)) {
				return b;
			}
		}
		return null;
	}

	public Building findBuildingByOrder(int order, GameModel gameModel) {
		for (Integer i : this) {
			Building b = gameModel.buildingList.findByPrimaryKey(i);
			// Returns the first building whose order equals the argument, or null if there is none
			// or the list is empty.
			if (b != null && b.order == order) {
				return b;
			}
		}
		return null;
	}
}
