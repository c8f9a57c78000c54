/*
 * Ordered list of building upgrade orders, with helpers to filter by building, count how many
 * levels the queued active upgrades still add, sum the costs of pending and active orders, and
 * decide whether a speedup costs anything. countRequiredLevels visits each building once and
 * follows its chain of consecutive levels through countMissingLevels and findNextUpgrade. The
 * level-counting and cost methods resolve buildings through the BuildingList passed in.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.game.BuildingList;

import java.util.HashSet;
import java.util.Set;

public class BuildingUpgrades extends OrderList<BuildingUpgrade> {

    public BuildingUpgrades() {
        super();
    }

    public BuildingUpgrades(int capacity) {
        super(capacity);
    }

    /**
     * Builds a new list through addOrder from the upgrades whose building id matches, keeping
     * their order; the receiver is left untouched.
     */
    public BuildingUpgrades filterByBuilding(Building building) {
        BuildingUpgrades list = new BuildingUpgrades();
        for (BuildingUpgrade upgrade : this) {
            if (upgrade.getBuildingId() == building.getId()) {
                list.addOrder(upgrade);
            }
        }
        return list;
    }

    /**
     * Only the first upgrade seen for each building id starts a chain, so later orders for that
     * building are counted through the chain and not a second time. Example: active upgrades for
     * building 5 at levels 3 and 4, with the level 3 order first, give 2 if the building is below
     * max level.
     */
    public int countRequiredLevels(BuildingList buildingList) {
        int result = 0;
        Set<Integer> foundUpgrades = new HashSet<Integer>();
        for (BuildingUpgrade upgrade : this) {
            if (!foundUpgrades.contains(upgrade.getBuildingId())) {
                foundUpgrades.add(upgrade.getBuildingId());
                result += countMissingLevels(upgrade, buildingList);
            }
        }
        return result;
    }

    private int countMissingLevels(BuildingUpgrade upgrade, BuildingList buildingList) {
        int result = 0;
        // An inactive upgrade adds 0 and ends the chain; a missing or max-level building also
        // yields 0.
        if (upgrade.isActive()) {
            Building building = upgrade.getBuilding(buildingList);

            if ((building != null) && !building.isMaxLevel()) {
                BuildingUpgrade nextUpgrade = findNextUpgrade(upgrade);

                if ((nextUpgrade != null) && nextUpgrade.isActive()) {
                    // The recursion follows consecutive levels while each next order is active;
                    // the first gap or inactive order stops it, and the current level still counts
                    // as 1.
                    result = 1 + countMissingLevels(nextUpgrade, buildingList);
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Matches on building id and level, so the first upgrade at the next level of the same
     * building is returned. Null when no such upgrade exists.
     */
    private BuildingUpgrade findNextUpgrade(BuildingUpgrade upgrade) {
        BuildingUpgrade retval = null;
        int nextLevel = upgrade.getLevel() + 1;

        for (BuildingUpgrade nextUpgrade : this) {
            if (nextUpgrade.getBuildingId() == upgrade.getBuildingId()
                    && nextUpgrade.getLevel() == nextLevel) {
                retval = nextUpgrade;
                break;
            }
        }
        return retval;
    }

    /**
     * Adds getPendingCost for each pending order; an empty list gives 0.
     */
    public int sumPendingCost(BuildingList buildingList) {
        int result = 0;
        for (BuildingUpgrade order : this) {
            if (order.isPending()) {
                result += order.getPendingCost(buildingList);
            }
        }
        return result;
    }

    /**
     * Same pattern as sumPendingCost, but only active orders contribute, through getActiveCost.
     */
    public int sumActiveCost(BuildingList buildingList) {
        int result = 0;
        for (BuildingUpgrade order : this) {
            if (order.isActive()) {
                result += order.getActiveCost(buildingList);
            }
        }
        return result;
    }

    /**
     * Returns the building's buildSpeedupCost once the list size reaches the empire's limit for
     * this transporter type, otherwise 0; speedupLimits needs an entry for the transporter.
     * Example: with a limit of 3, three queued orders return the cost and two return 0.
     */
    public int getSpeedupCost(Building building, Empire empire, PublicHabitat.Type transporter) {
        int result = 0;
        if (this.size() >= empire.speedupLimits.get(transporter)) {
            result = building.buildSpeedupCost;
        }
        return result;
    }

}
