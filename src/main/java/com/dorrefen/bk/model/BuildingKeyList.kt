package com.dorrefen.bk.model

import android.util.SparseIntArray
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.util.collections.ArrayUtils
import app.model.collections.BuildingList
import app.model.collections.GameModel
import app.log.Logger

/**
 * Key list of building ids with lookups into the game model.
 */
open class BuildingKeyList
/**
 * Creates an empty key list.
 */
(ints: IntArray = IntArray(0)) {

    // The array is used as passed in, not copied, so later changes to it show through every
    // lookup.
    private val intArray: IntArray = ints

    /**
     * returns the buildings from the given type in the current habitat.
     */
    val buildingsWithFlagS: BuildingList?
        get() {
            // Reads the current session's model on every access, so results follow the session,
            // not a stored model.
            val buildingList = GameSession2.getInstance().gameState.buildingList
            var newBuilding: Building? = null
            var result: BuildingList? = null
            for (index in intArray) {
                newBuilding = buildingList.findById(index) as Building?
                if (newBuilding != null) {
                    if (newBuilding.hasResourceStorage()) {
                        if (result == null) {
                            // Created lazily, so the result is null rather than empty when no
                            // building has the flag.
                            result = BuildingList()
                        }
                        result.addObject(newBuilding)
                    }
                }
            }
            return result
        }

    /**
     * returns the buildings from the given type in the current habitat.
     */
    val buildingsWithFlagL: BuildingList?
        get() {
            val buildingList = GameSession2.getInstance().gameState.buildingList
            var result: BuildingList? = null
            for (index in intArray) {
                val building = buildingList.findById(index) as Building?
                if (building != null && building.hasKnowledgeFactors()) {
                    // Created lazily, so the result is null rather than empty when no building has
                    // the flag.
                    if (result == null) {
                        result = BuildingList()
                    }
                    result.addObject(building)
                }
            }
            return result
        }

    /**
     * returns the buildings from the given type in the current habitat.
     */
    val buildingsWithFlagM: BuildingList?
        get() {
            val buildingList = GameSession2.getInstance().gameState.buildingList
            var buildingWithFlagM: BuildingList? = null
            for (index in intArray) {
                val building = buildingList.findById(index) as Building?
                if (building != null && building.hasMarketRates()) {
                    // Created lazily, so the result is null rather than empty when no building has
                    // the flag.
                    if (buildingWithFlagM == null) {
                        buildingWithFlagM = BuildingList()
                    }
                    buildingWithFlagM.addObject(building)
                }
            }
            return buildingWithFlagM
        }

    /**
     * returns the buildings from the given type in the current habitat.
     */
    fun getBuildingsWithFlagR(): BuildingList? {
        val buildingList = GameSession2.getInstance().gameState.buildingList
        var result: BuildingList? = null
        for (index in intArray) {
            val building = buildingList.findById(index) as Building?
            if (building != null && building.hasResourceGeneration()) {
                // Created lazily, so the result is null rather than empty when no building has the
                // flag.
                if (result == null) {
                    result = BuildingList()
                }
                result.addObject(building)
            }
        }
        return result
    }

    /**
     * The buildings of this key list that can upgrade the habitat (a non-empty upgradeFactoryArray);
     * null rather than empty when none can.
     */
    val upgradeBuildings: BuildingList?
        get() {
            val buildingList = GameSession2.getInstance().gameState.buildingList
            var result: BuildingList? = null
            for (index in intArray) {
                val building = buildingList.findById(index) as Building?
                if (building != null && building.hasUpgradeFactors()) {
                    if (result == null) {
                        result = BuildingList()
                    }
                    result.addObject(building)
                }
            }
            return result
        }

    fun getBuildingIndex(position: Int): Int {
        // An index past the end gives -1; a negative position still throws.
        return if (position < intArray.size) intArray[position] else -1
    }

    /**
     * Find CDP rates in buildings of a particular type.
     */
    fun findConquestPointsRates(): SparseIntArray? {
        val buildingList = GameSession2.getInstance().gameState.buildingList
        for (index in intArray) {
            val building = buildingList.findById(index) as Building?
            if (building != null && building.conquestPointsRateDictionary != null) {
                // An empty dictionary is skipped, so a later building with rates can still match;
                // the first non-empty one wins.
                if (building.conquestPointsRateDictionary.size() > 0) {
                    return building.conquestPointsRateDictionary
                }
            }
        }
        return null
    }

    /**
     * Returns the building with the given order from the current habitat.
     */
    fun findBuildingByOrderForHabitat(order: Int): Building? {
        return findBuildingByOrder(GameSession2.getInstance().gameState, order)
    }

    /**
     * Returns the current level of the building with the given identifier.

     * @return Returns -1 if no matching building was found.
     */
    fun getCurrentLevel(gameModel: GameModel?, baseIdentifier: String): Int {
        val building = findBuildingByIdentifier(gameModel, baseIdentifier)
        if (building == null) {
            val message = "#getCurrentLevel There is no building with baseIdentifier $baseIdentifier in this habitat"
            // A missing building is logged with a stack trace but not thrown, and callers get -1.
            Logger.withTag(TAG_BUILDINGS_MODEL).error(message, IllegalArgumentException(message))
            return -1
        }
        return building.level
    }

    /**
     * Finds the first market building in the current habitat that has rates for the given resource.
     */
    fun findMarketRateBuilding(resourceId: Int): Building? {
        var building: Building? = null
        val buildingList = GameSession2.getInstance().gameState.buildingList
        for (index in intArray) {
            building = buildingList.findById(index) as Building?
            if (building != null) {
                // A market counts only when it has a rate entry keyed by this resource.
                if (building.hasMarketRates() && building.marketRateDictionary.indexOfKey(resourceId) >= 0) {
                    return building
                }
            }
        }
        return null
    }

    /**
     * Returns the [Benefit] with the given identifier.
     */
    private fun findBenefitByIdentifier(gameModel: GameModel, buildingIdentifier: String): Benefit? {
        val benefitList = gameModel.benefitList
        for (id in intArray) {
            val benefit = benefitList.findById(id) as Benefit?
            if (benefit != null) {
                if (benefit.identifier == buildingIdentifier) {
                    return benefit
                }
            }
        }
        return null
    }

    /**
     * Returns the market rates for the given resource from the matching market building of the current habitat.
     */
    fun getMarketRates(resourceId: Int): SparseIntArray? {

        val building = findMarketRateBuilding(resourceId)
        // The rates come from the first matching market only, not merged across markets.
        if (building != null && building.marketRateDictionary != null) {
            return building.marketRateDictionary.get(resourceId)
        }
        return null
    }

    /**
     * Returns the storage buildings of this key list that store any of the given resources.
     */
    fun getBuildingsForResources(vararg resourceKeys: Int): BuildingList {
        val buildings = BuildingList()
        val buildingList = GameSession2.getInstance().gameState.buildingList

        // Looping over resources on the outside orders results by the first resource each building
        // matches; the contains check keeps every building only once.
        for (resource in resourceKeys) {
            for (index in intArray) {
                val building = buildingList.findById(index) as Building?
                if (building != null) {
                    if (building.hasResourceStorage()) {
                        if (ArrayUtils.contains(building.storeResourceArray, resource)) {
                            if (!buildings.containsObject(building)) {
                                buildings.addObject(building)
                            }
                        }
                    }
                }
            }
        }
        return buildings
    }

    /**
     * Tries to find a [Building] with the identifier of the given building.
     *
     * @return [.findBuildingByIdentifier]
     */
    fun findBuildingForBuilding(gameModel: GameModel?, building: Building?): Building? {
        // Matching is by identifier, so a building from another habitat resolves to this list's
        // building of the same type.
        return if (building != null) findBuildingByIdentifier(gameModel, building.identifier ?: "") else null
    }

    /**
     * Tries to find a building for the given `identifier`.
     *
     * @return the first result or `null`.
     */
    fun findBuildingByIdentifier(gameModel: GameModel?, baseIdentifier: String): Building? {
        val buildingList = gameModel?.buildingList
        for (id in intArray) {
            // A null game model makes every lookup null, so the result is null instead of an
            // exception.
            val building = buildingList?.findById(id) as Building?
            if (building != null) {
                if (building.identifier == baseIdentifier) {
                    return building
                }
            }
        }
        return null
    }

    /**
     * Tries to find a region building for the given `identifier`.
     *
     * @return the first result or `null`.
     */
    private fun findRegionBuildingByIdentifier(gameModel: GameModel?, buildingIdentifier: String): RegionBuilding? {
        val regionBuildingList = gameModel?.regionBuildings
        for (id in intArray) {
            val building = regionBuildingList?.findById(id) as RegionBuilding?
            if (building != null) {
                if (building.identifier == buildingIdentifier) {
                    return building
                }
            }
        }
        return null
    }

    /**
     * Tries to find a [RegionBuilding] with the identifier of the given region building.
     *
     * @return [.findRegionBuildingByIdentifier]
     */
    fun findMatchingRegionBuilding(gameModel: GameModel?, building: RegionBuilding?): RegionBuilding? {
        val identifier = building?.identifier
        return if (identifier != null) findRegionBuildingByIdentifier(gameModel, identifier) else null
    }

    /**
     * Tries to find a [Benefit] with the identifier of the given benefit.
     *
     * @return [.findBenefitByIdentifier]
     */
    fun findMatchingBenefit(gameModel: GameModel, benefit: Benefit?): Benefit? {
        val identifier = benefit?.identifier
        return if (identifier != null) findBenefitByIdentifier(gameModel, identifier) else null
    }

    /**
     * Returns the first found region building in the current habitat with the given order.
     *
     * @return Might return `null` if no matching object was found.
     */
    fun findRegionBuildingByOrder(id: Int): RegionBuilding? {
        val regionBuildingList = GameSession2.getInstance().gameState.regionBuildings

        for (index in intArray) {
            val result = regionBuildingList.findById(index) as RegionBuilding?
            if (result != null && result.order == id) {
                return result
            }
        }
        return null
    }

    /**
     * Returns the first found benefit in the given game model with the given order.
     *
     * @return Might return `null` if no matching object was found.
     */
    fun findBenefitByOrder(gameModel: GameModel, id: Int): Benefit? {
        val benefitList = gameModel.benefitList

        for (index in intArray) {
            val result = benefitList.findById(index) as Benefit?
            if (result != null && result.order == id) {
                return result
            }
        }
        return null
    }

    /**
     * Returns the first found building with the given order in the building list of the given [GameModel].
     */
    fun findBuildingByOrder(gameModel: GameModel?, id: Int): Building? {
        val buildingList: BuildingList? = gameModel?.buildingList

        for (index in intArray) {
            val result = buildingList?.findById(index) as Building?
            if (result != null && result.order == id) {
                return result
            }
        }
        return null
    }


    /**
     * Filters the given building list by the ids of this key list.
     */
    fun filterBuildings(gameModelBuildingList: BuildingList): BuildingList? {
        var result: BuildingList? = null

        for (i in intArray) {
            val building = gameModelBuildingList.findById(i) as Building?
            if (building != null) {
                // Every building of the model with one of these ids passes; it returns null rather
                // than an empty list when none match.
                if (result == null) {
                    result = BuildingList()
                }
                result.addObject(building)
            }
        }
        return result
    }

    /**
     * @return List representation of the current key list.
     */
    fun toList(buildingList: BuildingList = GameSession2.getInstance().gameState.buildingList): List<Building> {
        // Capacity is sized for the whole model list, which can be well above the number of keys.
        val result = ArrayList<Building>(buildingList.size())

        for (index in intArray) {
            // Ids with no building in the list are skipped, so the result can be shorter than
            // size().
            val building = buildingList.findById(index) as Building?
            if (building != null) {
                result.add(building)
            }
        }
        return result
    }

    /**
     * @return whether the given id is contained in this key list.
     */
    operator fun contains(id: Int): Boolean {
        return ArrayUtils.contains(intArray, id)
    }

    /**
     * @return The number of ids in this key list.
     */
    fun size(): Int {
        return intArray.size
    }

    companion object {
        private const val TAG_BUILDINGS_MODEL = "Buildings"
    }

}
