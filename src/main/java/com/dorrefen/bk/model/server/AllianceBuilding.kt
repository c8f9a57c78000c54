package com.dorrefen.bk.model.server

import android.util.SparseIntArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import galvodex.Extract
import app.errors.PlistConverter
import app.support.StringIds

/**
 * Defines an alliance building.
 */
class AllianceBuilding : AbstractUpgradableBuildingModelObject() {
    /**
     * Contains how much of the resource of the type defined in [AllianceBuilding.storeResourceDictionary] this building can store.
     */
    @Extract
    var storeAmount = 0

    /**
     * Contains what type of resources this building can store.
     */
    @Extract
    var storeResourceDictionary: SparseIntArray? = SparseIntArray(0)

    @Extract
    var storeResourceArray: IntArray? = IntArray(0)

    /**
     * The type id, -1 until resolved.
     */
    private var cachedTypeId = -1

    /**
     * Checks if this building has already been upgraded.
     */
    private fun hasCompletedUpgrade(allianceBuildingUpgradeList: AllianceBuildingUpgradeList): Boolean {
        for (upgrade in allianceBuildingUpgradeList) {
            // An upgrade counts as completed when its level equals this building's primary key and
            // the building of its type id is at max level.
            if ((upgrade as AllianceBuildingUpgrade).getLevel() == primaryKey) {
                val allianceBuilding = GameSession2.getInstance().gameState.allianceBuildings.findById(upgrade.typeId) as AllianceBuilding?
                if (allianceBuilding?.hasNoUpgrades() == true) return true
            }
        }
        // An empty upgrade list yields false.
        return false
    }

    /**
     * The type id, resolved first if needed.
     *
     * @return The type id.
     */
    val typeId: Int
        get() {
            if (!isLoaded) {
                resolveResources()
            }
            return cachedTypeId
        }

    override val plistItem: NSObject
        get() {
            val dic = super.plistItem as NSDictionary
            dic.put("storeAmount", NSObject.wrap(storeAmount))
            dic.put("storeResourceDictionary", PlistConverter.toDictionary(storeResourceDictionary))
            dic.put("storeResourceArray", NSObject.wrap(storeResourceArray))

            return dic
        }

    /**
     * Resolves the name and the type id from the resources.
     */
    override fun resolveResources() {
        // The superclass resolves first; the name key is built from the primary key.
        super.resolveResources()

        val resourceManager = ResourceManager.getInstance()
        nameResId = resourceManager.getStringIdOrDefault("bk_server_global_building_for_alliance_" + primaryKey, StringIds.FALLBACK_NAME)
        val buildingType = AbstractUpgradableBuildingModelObject.BuildingType.fromKey(baseIdentifier)
        // An unknown type key gives 0, which also marks the building as loaded since only -1 means
        // unresolved.
        cachedTypeId = if (buildingType != null) resourceManager.getRawId(buildingType.soundIdentifier) else 0
    }

    /**
     * Checks if this building can be upgraded.
     *
     * @return True if it can; False otherwise.
     */
    fun canUpgrade(allianceBuildingUpgradeList: AllianceBuildingUpgradeList, storedResourceList: HabitatResourceMap): Boolean {
        val building = getBuildingForUpgrades(allianceBuildingUpgradeList)
        // False when the upgrade is done, when no target building is found, or when stored
        // resources are short.
        return !hasCompletedUpgrade(allianceBuildingUpgradeList) && building != null && building.hasEnoughResources(storedResourceList)
    }

    val baseBuilding: AllianceBuilding?
        get() {
            val resourceIds = upgradeToArray
            var result: AllianceBuilding? = null

            // Max-level buildings, and ones without upgrade ids, have no base building; only the
            // first upgrade id is used.
            if (!hasNoUpgrades() && resourceIds != null && resourceIds.isNotEmpty()) {
                val resourceId = resourceIds[0]
                result = GameSession2.getInstance().gameState.allianceBuildings.findById(resourceId) as AllianceBuilding?
            }

            return result
        }

    /**
     * Finds the [AllianceBuilding] that should be used to upgrade the building.
     */
    fun getBuildingForUpgrades(allianceBuildingUpgradeList: AllianceBuildingUpgradeList): AllianceBuilding? {
        val allianceBuilding: AllianceBuilding?
        val allianceBuildingUpgrade = allianceBuildingUpgradeList.last() as AllianceBuildingUpgrade?

        // if there are upgrades, get the base building of the building the upgrade yields
        allianceBuilding = if (!allianceBuildingUpgradeList.isEmpty() && allianceBuildingUpgrade != null)
            allianceBuildingUpgrade.building?.baseBuilding
        else // if there are no upgrades yet, get the base building of this building
            baseBuilding

        return allianceBuilding
    }

    /**
     * Stays false while cachedTypeId is -1, so typeId re-resolves until then.
     */
    override val isLoaded: Boolean
        get() = super.isLoaded && cachedTypeId != -1
}
