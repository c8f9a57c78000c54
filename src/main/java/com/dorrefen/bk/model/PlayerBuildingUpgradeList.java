/*
 * A list of PlayerBuildingUpgrade entries. It can filter them by a building, attach matching
 * GlobalBuilding data, and look them up by the id of the building level they lead to. Each of
 * these walks the list in order and casts every element to PlayerBuildingUpgrade.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.server.GlobalBuilding;

import java.util.Iterator;

import app.model.collections.GlobalBuildingList;

public class PlayerBuildingUpgradeList extends MissionListBase {
    public PlayerBuildingUpgradeList() {
    }

    public PlayerBuildingUpgradeList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Returns a new list and leaves this one unchanged. An upgrade is kept when its getLevel
     * equals the object's getBaseKey. A null object is only touched when the list is not empty.
     */
    public PlayerBuildingUpgradeList filterByType(AbstractUpgradableBuildingModelObject object) {
        PlayerBuildingUpgradeList upgrades = new PlayerBuildingUpgradeList();
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            PlayerBuildingUpgrade upgrade = (PlayerBuildingUpgrade) iterator.next();
            if (upgrade.getLevel() == object.getBaseKey())
                upgrades.add(upgrade);
        }

        return upgrades;
    }

    /**
     * For each upgrade, every building whose id equals the upgrade's target id is set on the
     * upgrade and causes the upgrade to be added. With duplicate building ids, the upgrade is
     * added once per match and the last match stays set. Upgrades with no match are left out. The
     * upgrade objects are shared with this list, so setBuilding changes them here too.
     */
    public PlayerBuildingUpgradeList attachBuildings(GlobalBuildingList buildings) {
        PlayerBuildingUpgradeList upgrades = new PlayerBuildingUpgradeList();

        for (PlayerBuildingUpgrade upgrade : (Iterable<PlayerBuildingUpgrade>) (Iterable<?>) this) {
            for (GlobalBuilding buildingEntry : (Iterable<GlobalBuilding>) buildings) {
                if (buildingEntry.getId() == upgrade.getBuildingTargetId()) {
                    upgrade.setBuilding(buildingEntry);
                    upgrades.add(upgrade);
                }
            }
        }

        return upgrades;
    }

    /**
     * A linear scan that stops at the first upgrade whose target id matches. An empty list gives
     * false.
     */
    public boolean containsId(int levelIdentifier) {
        Iterator iterator = this.iterator();
        boolean contains = false;

        while (iterator.hasNext()) {
            if (((PlayerBuildingUpgrade) iterator.next()).getBuildingTargetId() == levelIdentifier) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /** The upgrade at that position of the list; see get. */
    public PlayerBuildingUpgrade getUpgrade(int index) {
        // Throws if the index is out of range or the element is not a PlayerBuildingUpgrade.
        return (PlayerBuildingUpgrade) get(index);
    }

    /** The first upgrade that leads to the building level with that id, or null; see containsId. */
    public PlayerBuildingUpgrade findUpgrade(int levelIdentifier) {
        for (PlayerBuildingUpgrade upgrade : (Iterable<PlayerBuildingUpgrade>) (Iterable<?>) this) {
            if (upgrade.getBuildingTargetId() == levelIdentifier) {
                return upgrade;
            }
        }
        return null;
    }
}
