/*
 * Helpers that turn region-building data into display models. They collect modifier ids for a
 * habitat's region, which works only for premium sessions. They build a HabitatBuilding that holds
 * a resource cost map, a formatted build duration, a level code and modifier rows. They also map
 * modifier ids to sorted ValueItem rows and find the region building that follows a given one. All
 * helpers are stateless companion functions that read only the session database and GameModel
 * passed to them, and createBuildingInfo reuses getModifierItems for its dependency list.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.detail

import android.content.Context
import android.util.SparseIntArray
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.BuildingKeyList
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.BkRegionInfo
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Modifier
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.view.BkValuesView.ValueItem
import app.support.StringIds
import time.DurationFormatter
import app.model.collections.GameModel
import app.model.collections.ModelObjectList
import app.model.collections.ModifierList
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * The class has no members outside its companion, so callers use these helpers as
 * RegionBuildingDetails.name and no instance is ever needed.
 */
abstract class RegionBuildingDetails {

    companion object DetailHelper {
        /**
         * Collects the modifier ids of all region buildings in the habitat's region.
         * Nothing is collected unless the session is premium.
         */
        fun collectBuildingIds(
            helperHabitat: OwnedHabitat?,
            session: Session?,
            gameModel: GameModel?
        ): IntArray {
            // Stays empty when the habitat is null, the session is missing or not premium, or no
            // region matches the id.
            var modifierIds = intArrayOf()

            // -1 stands in when there is no habitat. The lookup below then finds a region only if
            // one carries that id.
            val regionId = helperHabitat?.regionId ?: -1
            val regionInfos =
                if (session != null && session.isPremium) session.database.regionInfos else null
            val regionInfo = regionInfos?.firstOrNull {
                it.id == regionId
            }
            regionInfo?.regionBuildingArray?.forEach { regionBuildingId ->
                val regionBuilding: RegionBuilding? =
                    gameModel?.regionBuildings?.findById(regionBuildingId) as RegionBuilding?
                regionBuilding?.let {
                    // Only add modifier id's if they actually exist
                    if (!ArrayUtils.isEmpty(regionBuilding.modifierArray)) {
                        // Ids from each building that has modifiers are added to the running array
                        // in the region's building order.
                        modifierIds =
                            ArrayUtils.concatAll(modifierIds, regionBuilding.modifierArray)
                    }
                }
            }

            return modifierIds
        }


        /**
         * Builds a HabitatBuilding for [building], listing the resources it needs together with
         * whether the alliance owns enough of each, its build duration and its modifiers.
         *
         * @param context            android context to reach resources
         * @param building           building whose requirements are listed
         * @param currentLevelBuilding building at the current level of the region
         * @param allianceResourceList resources owned by your alliance
         * @param gameModel          current model used for parsing dependencies
         * @param currentUpgrades    current upgrades
         * @param useCurrentLevel    if true the modifiers of [currentLevelBuilding] are listed,
         * otherwise the ones of [building]
         * @return HabitatBuilding with ValueItems corresponding to the building requirements,
         * `null` if [building] is missing or has no resource requirements
         */
        fun createBuildingInfo(
            context: Context?,
            building: RegionBuilding?,
            currentLevelBuilding: RegionBuilding,
            allianceResourceList: HabitatResourceMap,
            gameModel: GameModel,
            currentUpgrades: RegionBuildingUpgradeList,
            useCurrentLevel: Boolean = false
        ): HabitatBuilding? {

            val requirementArray: SparseIntArray? = building?.buildResourceDictionary
            // Returns null when the building, its cost dictionary, or any entry in it is missing.
            if (building == null || requirementArray == null || requirementArray.size() <= 0) {
                return null
            }

            val resourceManager: ResourceManager = ResourceManager.getInstance()
            val gameResourceList = gameModel.resources
            // Maps a resource id to its formatted required amount, its icon id, and whether the
            // alliance holds enough of it.
            val requirements: MutableMap<Int, Triple<String, Int, Boolean>> = mutableMapOf()

            // SparseIntArray is walked by position, pairing keyAt and valueAt at the same index.
            for (index in 0 until requirementArray.size()) {
                val key: Int = requirementArray.keyAt(index)
                val gameResource: GameResource? = gameResourceList.findById(key) as GameResource?
                val required: Int = requirementArray.valueAt(index)

                // If either one of resource or habitatResource does not exists we should NOT display them
                gameResource?.let { resource ->
                    allianceResourceList.getResource(key)
                        ?.let { ownedResource ->
                            val available: Int = ownedResource.amount

                            val formattedRequired: String = resourceManager.formatNumberWithSeparator(required.toLong())

                            // The comparison is inclusive: 500 required against 500 held gives
                            // true, while 501 gives false.
                            val enough: Boolean = required <= available
                            // Keyed by resource id with the resource's icon, as the cost rows
                            // (UpgradableSection) read them.
                            requirements[resource.id] = Triple(formattedRequired, resource.iconId, enough)
                        }
                }
            }

            // buildDuration is treated as seconds and converted to milliseconds for the formatter,
            // so 90 becomes 90000 ms.
            val buildDuration: Long = building.buildDuration.toLong()
            val duration: String =
                DurationFormatter.format(TimeUnit.SECONDS.toMillis(buildDuration))

            var currentUpgradingBuilding: Building? = null
            // Only the last running upgrade is checked. Its target building id is looked up in the
            // model's building list.
            if (!currentUpgrades.isEmpty) {
                val upgradeAt: Int = currentUpgrades.size() - 1
                val upgrade: RegionBuildingUpgrade =
                    currentUpgrades.get(upgradeAt) as RegionBuildingUpgrade
                currentUpgradingBuilding =
                    gameModel.buildingList.findById(upgrade.buildingTargetId) as Building?
            }

            // This target is used only to choose between codes 2 and 3 below.
            val buildingAtLevelUpgrade: AbstractUpgradableBuildingModelObject? =
                currentLevelBuilding.findUpgradeTarget(currentUpgrades)


            val level: Int
            // Worked through: a running upgrade listed for this building whose target is at least
            // this building's level gives 1. Otherwise, a level at or below the current one gives
            // 0. With the current level at 3 and this building at 4, no upgrade target or a target
            // at level 4 gives 2, and a target at level 5 gives 3.
            level = if (!currentUpgrades.isEmpty // There are upgrade running
                && currentUpgradingBuilding != null
                && building.level <= currentUpgradingBuilding.level // Not above the level of the last running upgrade
                && null != currentUpgrades // This building has a running upgrade
                    .findById(building.primaryKey)
            ) {
                1
            } else if (building.level <= currentLevelBuilding.level) {
                // Level already reached
                0
            } else if (buildingAtLevelUpgrade == null
                || building.level == buildingAtLevelUpgrade.level
            ) {
                2
            } else {
                3
            }

            return HabitatBuilding(
                building,
                requirements,
                duration
            ).apply {
                // Chooses whose modifiers appear as dependencies: the current-level building or
                // the one whose costs are listed.
                dependencies = if (useCurrentLevel) {
                    getModifierItems(context, currentLevelBuilding, gameModel)
                } else {
                    getModifierItems(context, building, gameModel)
                }
                this.level = level
            }
        }

        fun getModifierItems(
            context: Context?,
            regionBuilding: RegionBuilding?,
            gameModel: GameModel,
            shortName: Boolean = false
        ): List<ValueItem> {
            // Returns an empty list when the building is null or has no modifier ids.
            val dependencies: MutableList<ValueItem> = LinkedList<ValueItem>()
            if (regionBuilding != null && !ArrayUtils.isEmpty(regionBuilding.modifierArray)) {
                val modifiers = gameModel.modifiers
                val modifierSet: ModifierList = ModifierList()
                // Ids unknown to the game model are dropped without error.
                for (id: Int in regionBuilding.modifierArray) {
                    val modifier: Modifier? = modifiers.findById(id) as Modifier?
                    modifier?.let(modifierSet::add)
                }

                // Rows follow the order set by sortModifiers, not the order of modifierArray.
                modifierSet.sortModifiers()
                for (modifier: Modifier in modifierSet) {
                    val item: ValueItem = ValueItem()
                    item.setIcon2(modifier.iconResource)
                    val description: String =
                        if (shortName) {
                            // With shortName, the display name is wrapped in the StringIds.ng
                            // format. A null context gives an empty name in both branches.
                            ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.ng, (context?.let(modifier::getDisplayName) ?: ""))
                        } else (context?.let(modifier::getDisplayName) ?: "")
                    item.setText2(description)
                    // The tooltip repeats the row text so the full name remains reachable.
                    item.setTooltip(description)
                    dependencies.add(item)
                }
            }
            return dependencies
        }

        /** Same as [getModifierItems], for a plain list of modifier ids. */
        fun getModifierItemsByIds(
            context: Context?,
            modifiers: IntArray,
            gameModel: GameModel,
            shortName: Boolean
        ): MutableList<ValueItem> {
            // Unlike getModifierItems there is no null or empty guard. An empty array simply
            // yields an empty list.
            val dependencies: MutableList<ValueItem> = LinkedList<ValueItem>()
            val modifierList = gameModel.modifiers

            val modifierSet: ModifierList = ModifierList()
            for (id: Int in modifiers) {
                val modifier: Modifier? = modifierList.findById(id) as Modifier?
                modifier?.let(modifierSet::add)
            }

            // Sorting and row building match getModifierItems, so both helpers produce rows in the
            // same style and order.
            modifierSet.sortModifiers()
            for (modifier: Modifier in modifierSet) {
                val item: ValueItem = ValueItem()
                item.setIcon2(modifier.iconResource)
                val description: String =
                    if (shortName) {
                        ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.ng, (context?.let(modifier::getDisplayName) ?: ""))
                    } else (context?.let(modifier::getDisplayName) ?: "")
                item.setText2(description)
                item.setTooltip(description)
                dependencies.add(item)
            }

            return dependencies
        }

        fun getRegionBuilding(
            session: Session?,
            gameModel: GameModel?,
            buildingId: Int,
            regionId: Int
        ): RegionBuilding? {
            // Any null along the chain (session, database or region) leaves keyList null, and the
            // function then returns null.
            val database: Database? = session?.database
            val regionInfo: BkRegionInfo? =
                database?.regionInfos?.firstOrNull { it.id == regionId }

            val currentLevelBuilding: RegionBuilding? =
                gameModel?.regionBuildings?.findById(buildingId) as RegionBuilding?
            val keyList: BuildingKeyList? =
                regionInfo?.regionBuildingArray?.let(::BuildingKeyList)

            // A matching building is tried first. The lookup by the current building's order runs
            // only when that fails and the current-level building exists.
            var nextBuilding: RegionBuilding? =
                keyList?.findMatchingRegionBuilding(gameModel, currentLevelBuilding)
            if (nextBuilding == null && currentLevelBuilding != null) {
                nextBuilding = keyList?.findRegionBuildingByOrder(currentLevelBuilding.order)
            }

            return nextBuilding
        }
    }
}
