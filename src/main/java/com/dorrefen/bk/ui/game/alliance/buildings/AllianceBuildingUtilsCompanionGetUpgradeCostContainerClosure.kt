package com.dorrefen.bk.ui.game.alliance.buildings

import android.util.SparseIntArray
import app.model.collections.GameModel
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.GameResource
import time.DurationFormatter
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Converts a [AllianceBuilding] to a [HabitatBuilding] so that it can be displayed
 * on the upgrade cost container.
 */
internal class AllianceBuildingUtilsCompanionGetUpgradeCostContainerClosure(
    private val gameModel: GameModel,
    private val buildResourceDictionary: SparseIntArray,
    private val shouldUseThousandSeparator: Boolean,
    private val building: AllianceBuilding,
    private val currentUpgrades: AllianceBuildingUpgradeList,
    private val currentBuilding: AllianceBuilding
) : (HabitatResourceMap) -> HabitatBuilding {

    override operator fun invoke(
        resourceList: HabitatResourceMap
    ): HabitatBuilding {
        val dollarFormat = ResourceManager.getInstance()
        val resources = gameModel.resources

        // Keyed by the resource's icon in the order of the cost array; a cost whose resource is unknown to
        // the game model or absent from the player's map is left out, so an empty cost array gives
        // an empty map.
        val costs = LinkedHashMap<Int, Triple<String, Int, Boolean>>(buildResourceDictionary.size())
        for (i in 0 until buildResourceDictionary.size()) {
            val storeId = buildResourceDictionary.keyAt(i)
            val gameResource = resources.findById(storeId) as GameResource?
            val storeAmount = buildResourceDictionary.valueAt(i)
            if (gameResource != null) {
                val playerResource = resourceList.getResource(storeId)
                if (playerResource != null) {
                    // Each entry holds the formatted amount, the resource's name and whether the
                    // player holds at least the required amount (equal counts as affordable).
                    costs[gameResource.iconId] = Triple(
                        dollarFormat.formatNumberWithOptions(
                            storeAmount.toLong(),
                            shouldUseThousandSeparator
                        )
                        , gameResource.nameResId, storeAmount <= playerResource.amount
                    )
                }
            }
        }
        // The build duration is in seconds; it is converted to milliseconds before formatting, so
        // 90 becomes 90000.
        val timeString = DurationFormatter.format(
            TimeUnit.SECONDS.toMillis(
                building.buildDuration.toLong()
            )
        )

        // The last entry of the upgrade list is the highest queued upgrade; its building decides
        // which levels count as already queued.
        var currentUpgradedBuilding: AllianceBuilding? = null
        if (!currentUpgrades.isEmpty()) {
            currentUpgradedBuilding =
                gameModel.allianceBuildings.findById(currentUpgrades[currentUpgrades.size() - 1].typeId) as AllianceBuilding?
        }

        val currentBuildingUpgrade = currentBuilding.getBuildingForUpgrades(currentUpgrades)

        // View mode 1 means queued (at or below the last queued level and present in the list), 2
        // is the next main upgrade, 3 an intermediate level, 0 a level already reached.
        val viewMode: Int =
            if (!currentUpgrades.isEmpty() && currentUpgradedBuilding != null && building.level <= currentUpgradedBuilding.level &&
                currentUpgrades.findById(building.primaryKey) != null
            ) {
                // Queue
                1
            } else if (building.level > currentBuilding.level) {
                // With nothing queued past the current building, any higher level is shown as the
                // main upgrade.
                if (currentBuildingUpgrade == null || building.level == currentBuildingUpgrade.level) {
                    // Main
                    2
                } else {
                    // Intermediate
                    3
                }
            } else {
                0
            }

        val habitatBuilding = HabitatBuilding(building, costs, timeString, resourceList)
        // Dependencies come from the current building's resource dictionary, not the displayed
        // level's; without one they are left unset.
        val resDict = currentBuilding.storeResourceDictionary
        if (resDict != null) {
            val dependencies =
                AllianceBuildingUtils.getResourceItems(
                    gameModel,
                    resourceList,
                    resDict
                )
            habitatBuilding.dependencies = dependencies
        }
        // setLevel receives the view mode here, not the building level.
        habitatBuilding.level = viewMode

        return habitatBuilding
    }
}
