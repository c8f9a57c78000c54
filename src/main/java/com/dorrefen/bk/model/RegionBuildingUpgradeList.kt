package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.MissionListBase

/**
 * List of buildingUpgrades in one region.
 */
class RegionBuildingUpgradeList : MissionListBase {

    constructor()

    constructor(capacity: Int) : super(capacity)

    /**
     * Every entry is a RegionBuildingUpgrade, so iteration hands them out as such.
     */
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): MutableIterator<RegionBuildingUpgrade> = super.iterator() as MutableIterator<RegionBuildingUpgrade>

    /**
     * Returns a list containing only upgrades for the building with the given id.
     */
    fun filterByLevel(buildingId: Int): RegionBuildingUpgradeList {
        val result = RegionBuildingUpgradeList()
        for (buildingUpgrade in this) {
            // Every entry is assumed to be a RegionBuildingUpgrade; any other entry type throws
            // ClassCastException.
            val upgrade = buildingUpgrade as RegionBuildingUpgrade
            // Despite the method name, this matches on building id, not on level.
            if (upgrade.buildingId == buildingId) {
                result.add(upgrade)
            }
        }
        return result
    }

    /**
     * Returns a list containing only upgrades whose level matches the given building.
     */
    fun filterByBuilding(building: AbstractUpgradableBuildingModelObject): RegionBuildingUpgradeList {
        val result = RegionBuildingUpgradeList()
        for (buildingUpgrade in this) {
            // Every entry is assumed to be a RegionBuildingUpgrade; any other entry type throws
            // ClassCastException.
            val upgrade = buildingUpgrade as RegionBuildingUpgrade
            // The upgrade's level is its target's building group, as the building's baseKey.
            if (upgrade.getLevel() == building.baseKey) {
                result.add(upgrade)
            }
        }
        return result
    }
}
