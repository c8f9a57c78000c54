/*
 * Region building model that adds modifier ids to an upgradable building and works out upgrade
 * paths. findUpgradeTarget and findBaseBuilding resolve buildings through the global game state's
 * region building list by id. hasUnlockedUpgrade and isBuildable combine those lookups with the
 * building's own upgrade state and stored resources. Names and descriptions are resolved from
 * string resources keyed by baseKey.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import app.support.StringIds
import galvodex.Extract

class RegionBuilding : AbstractUpgradableBuildingModelObject() {
    @Extract
    var modifierArray: IntArray = IntArray(0)

    /**
     * Uses the first upgrade matching this building. With no upgrades or no match, it returns this
     * building's own base building; otherwise it returns the base building of the upgrade's
     * building, which may be null.
     */
    fun findUpgradeTarget(regionBuildingUpgrades: RegionBuildingUpgradeList): RegionBuilding? {
        val upgrade = regionBuildingUpgrades.filterByBuilding(this).firstOrNull() as RegionBuildingUpgrade?

        return if (regionBuildingUpgrades.isEmpty() or (upgrade == null)) {
            findBaseBuilding()
        } else {
            upgrade?.building?.findBaseBuilding()
        }
    }

    /**
     * Checks upgrades whose level equals this building's baseKey, looks up each one's type id
     * among the region buildings, and returns true at the first match that has no upgrades.
     */
    fun hasUnlockedUpgrade(upgrades: RegionBuildingUpgradeList): Boolean {
        upgrades
                .filter { (it as RegionBuildingUpgrade).getLevel() == baseKey }
                .forEach {
                    val upgradeTarget: RegionBuilding? = GameSession2.getInstance().getGameState().regionBuildings.findById(it.getTypeId()) as RegionBuilding?
                    if (upgradeTarget != null && upgradeTarget.hasNoUpgrades()) {
                        return true
                    }
                }

        return false
    }

    override fun toNSObject(): NSObject? {
        val objectDictionary = super.toNSObject() as NSDictionary
        objectDictionary.put("modifierArray", NSObject.wrap(modifierArray))
        return objectDictionary
    }

    /**
     * String id of the building type's description, looked up by type like the name; the fallback
     * text when there is none.
     */
    val descriptionId: Int
        get() = ResourceManager.getInstance().getStringIdOrDefault("bk_server_region_building_" + baseKey + "_description", StringIds.FALLBACK_TEXT)

    override fun updateNameId() {
        // The parent runs first, and its nameResId is then replaced by the region-building string
        // or the unknown-name id.
        super.updateNameId()
        nameResId = ResourceManager.getInstance().getStringIdOrDefault("bk_server_region_building_" + baseKey, StringIds.REGION_BUILDING_UNKNOWN_NAME)
    }

    /**
     * A region building is buildable if its upgrade target can be paid from the stored resources AND one of these holds:
     * * no upgrade for its type is unlocked yet and an upgrade target exists
     * * it is unlocked itself
     */
    fun isBuildable(regionBuildingUpgrades: RegionBuildingUpgradeList, storedResourceList: HabitatResourceMap): Boolean {
        val upgradeTarget = findUpgradeTarget(regionBuildingUpgrades)
        // Grouped as (not unlocked and target exists, or has no upgrades) and target affordable; a
        // null target makes the result false even when hasNoUpgrades is true.
        return (!hasUnlockedUpgrade(regionBuildingUpgrades) && upgradeTarget != null || hasNoUpgrades()) && (upgradeTarget?.hasEnoughResources(storedResourceList) ?: false)
    }

    /**
     * Returns the region building whose id is the first entry of upgradeToArray; null when this
     * building has no upgrades or the array is null or empty.
     */
    fun findBaseBuilding(): RegionBuilding? {
        val requirementIdsArray = upgradeToArray
        return if (!hasNoUpgrades() && requirementIdsArray != null && requirementIdsArray.isNotEmpty()) {
            GameSession2.getInstance().getGameState().regionBuildings.findById(requirementIdsArray[0]) as RegionBuilding?
        } else null
    }

    /**
     * Formats as identifier, level and primaryKey; for example, identifier X, level 3 and key 17
     * give "X 3 (17)".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(identifier)
        sb.append(" ")
        sb.append(level)
        sb.append(" (")
        sb.append(primaryKey)
        sb.append(")")
        return sb.toString()
    }
}
