package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.MissionListBase

/**
 * List of hero upgrades.
 */
class HeroUpgradeList : MissionListBase {

    constructor()

    constructor(capacity: Int) : super(capacity)

    /**
     * Returns a list containing only upgrades whose hero matches the given building.
     */
    fun filterByBuilding(building: AbstractUpgradableBuildingModelObject?): HeroUpgradeList {
        val result = HeroUpgradeList()
        for (buildingUpgrade in this) {
            // Every entry is assumed to be a HeroUpgrade; any other entry type throws
            // ClassCastException.
            val upgrade = buildingUpgrade as HeroUpgrade
            // The upgrade's hero is its target level; a building (one hero level) matches the upgrade to it.
            if (upgrade.hero?.primaryKey == (building?.primaryKey)) {
                result.add(upgrade)
            }
        }
        return result
    }

}
