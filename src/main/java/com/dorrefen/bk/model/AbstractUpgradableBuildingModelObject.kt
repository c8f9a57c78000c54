/*
 * Holds the shared state of an upgradable building: its level, the level it upgrades from, the
 * levels it can upgrade to, a base identifier and a cached drawable id. initialize takes the base
 * identifier from the first slash-separated part of identifier and looks up the drawable for
 * resourceName. A cached value of -1 means not yet resolved; isValid checks it, and resolvedValue
 * reruns initialize whenever the object is invalid. reset clears the cache so the next read
 * resolves again. toPlist writes the three extracted fields under the same keys the extractor
 * reads.
 */
package com.dorrefen.bk.model

import android.text.TextUtils
import app.errors.FeatureFlags
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import galvodex.Extract

abstract class AbstractUpgradableBuildingModelObject : AbstractUpgradeableModelObject() {
    /**
     * Null until initialize or a subclass sets it; a null or empty value makes isValid false.
     */
    @JvmField
    protected var baseIdentifier: String? = null
    @Extract
    var level:Int = 0
    @Extract
    var upgradeOf: Int = 0
    @Extract
    var upgradeToArray: IntArray? = IntArray(0)
    /**
     * -1 marks the drawable as unresolved. A lookup that returns 0 is cached as 0, which isValid
     * accepts as resolved.
     */
    private var cachedResolvedValue = -1

    /**
     * Adds to the parent's dictionary, so super.toPlist must return an NSDictionary or the cast
     * throws.
     */
    override fun toPlist(): NSObject {
        val dictionary = super.toPlist() as NSDictionary
        dictionary.put("level", NSObject.wrap(this.level))
        dictionary.put("upgradeOf", NSObject.wrap(this.upgradeOf))
        dictionary.put("upgradeToArray", NSObject.wrap(this.upgradeToArray))
        return dictionary
    }

    override fun reset() {
        super.reset()
        // Forces the next resolvedValue read to run initialize again.
        this.cachedResolvedValue = -1
    }

    override fun initialize() {
        baseIdentifier = this.computeBaseIdentifier()
        super.applyBaseIdentifier(baseIdentifier)
        val resourceManager = ResourceManager.getInstance()
        val buildInDevMode = FeatureFlags.isEnabled(0)
        // With the flag set, an existing "_old" drawable takes precedence
        val oldBuildingId = resourceManager.getDrawableId(this.resourceName + "_old")
        // The "_old" lookup runs whether or not the flag is set. Example: with the flag on and a
        // nonzero id for "farm_old", that id is cached; otherwise the id for "farm" is cached even
        // if it is 0.
        this.cachedResolvedValue = if (buildInDevMode && oldBuildingId != 0) oldBuildingId else resourceManager.getDrawableId(
                this.resourceName)
    }

    open val baseKey: Int
        get() {
            val primaryKey = this.primaryKey
            // Rounds down to a multiple of 100: primaryKey 1234 gives 1200 and 100 gives 100. Any
            // key below 100, including 0 or a negative key, gives 1.
            return if (primaryKey >= 100) primaryKey / 100 * 100 else 1
        }

    val resolvedValue: Int
        get() {
            // Resolution is lazy: the first read, any read after reset, and any read while the
            // parent's isValid fails all run initialize. If initialize cannot make the object
            // valid, every read repeats the lookups.
            if (!this.isValid()) {
                this.initialize()
            }

            return this.cachedResolvedValue
        }

    fun hasNoUpgrades(): Boolean {
        val upgradeToArray = this.upgradeToArray
        // Both a null array and an empty array count as having no upgrades.
        return upgradeToArray == null || upgradeToArray.isEmpty()
    }

    /**
     * True when the stored resources hold every build cost of buildResourceDictionary; no costs
     * means affordable.
     */
    fun hasEnoughResources(storedResources: HabitatResourceMap): Boolean {
        for (i in 0 until buildResourceDictionary.size()) {
            if (!storedResources.hasAtLeast(buildResourceDictionary.keyAt(i), buildResourceDictionary.valueAt(i))) {
                return false
            }
        }
        return true
    }

    override fun isValid(): Boolean {
        // All three conditions must hold, so a new object stays invalid until initialize (or
        // setResolvedValue plus a base identifier) has run.
        return super.isValid() && this.cachedResolvedValue != -1 && !TextUtils.isEmpty(this.baseIdentifier)
    }

    /**
     * The building type: the base identifier that all levels of the building share, as the lists'
     * filterByType match it.
     */
    val type: String
        get() = computeBaseIdentifier()

    /**
     * Example: identifier "farm/3" gives "farm", "farm" gives "farm", and a null identifier gives
     * "". type calls this on every read instead of using the cached baseIdentifier.
     */
    fun computeBaseIdentifier(): String {
        val identifier = this.identifier
        val split = (identifier ?: "").split("/")
        return split.firstOrNull() ?: ""
    }

    /**
     * Lets subclasses set the cache directly; any value other than -1 counts as resolved for
     * isValid.
     */
    protected fun setResolvedValue(resolvedValue: Int) {
        this.cachedResolvedValue = resolvedValue
    }

    /**
     * Each entry pairs the key used in identifiers with a sound identifier. The first thirteen
     * entries give literal sound names, and every later entry borrows one of theirs; for example,
     * SAWMILL and WOOD_CARPENTRY both get LUMBERJACK's "lumberjack".
     */
    enum class BuildingType(
        val identifierKey: String,
        val soundIdentifier: String
    ) {
        KEEP("keep", "keep"),
        ARSENAL("arsenal", "arsenal"),
        TAVERN("tavern", "tavern"),
        LIBRARY("library", "library"),
        FORTIFICATIONS("wall", "wall"),
        MARKET("market", "market"),
        FARM("farm", "farm"),
        LUMBERJACK("lumberjack", "lumberjack"),
        /**
         * Storehouses take their producer's sound: WOOD_STORE has "lumberjack", not its own key.
         */
        WOOD_STORE("wood_store", "lumberjack"),
        QUARRY("quarry", "quarry"),
        STONE_STORE("stone_store", "quarry"),
        ORE_MINE("ore_mine", "ore_mine"),
        ORE_STORE("ore_store", "ore_mine"),
        TOWN_HALL("townhall", KEEP.soundIdentifier),
        BARRACKS("barracks", ARSENAL.soundIdentifier),
        TAVERN_QUARTER("tavern_area", TAVERN.soundIdentifier),
        UNIVERSITY("university", LIBRARY.soundIdentifier),
        FORTRESS_WALL("fortress_wall", FORTIFICATIONS.soundIdentifier),
        MARKETPLACE("marketplace", MARKET.soundIdentifier),
        MILL("mill", FARM.soundIdentifier),
        SAWMILL("sawmill", LUMBERJACK.soundIdentifier),
        WOOD_STORAGE("wood_storage", WOOD_STORE.soundIdentifier),
        STONE_PIT("stone_pit", QUARRY.soundIdentifier),
        STONE_STORAGE("stone_storage", STONE_STORE.soundIdentifier),
        FORGE("forge", ORE_MINE.soundIdentifier),
        ORE_STORAGE("ore_storage", ORE_STORE.soundIdentifier),
        EMBASSY("embassy", KEEP.soundIdentifier),
        MILITARY_ACADEMY("military_academy", ARSENAL.soundIdentifier),
        CITY_TAVERN_QUARTER("tavern_quarter", TAVERN.soundIdentifier),
        CITY_UNIVERSITY("university_area", LIBRARY.soundIdentifier),
        CITY_WALL("city_wall", FORTIFICATIONS.soundIdentifier),
        HARBOUR("harbour_area", MARKET.soundIdentifier),
        RESIDENTIAL_QUARTER("residential_quarter", FARM.soundIdentifier),
        WOOD_CARPENTRY("wood_workshop", LUMBERJACK.soundIdentifier),
        WOOD_DEPOT("wood_storehouse", WOOD_STORE.soundIdentifier),
        STONE_CUTTER("stone_workshop", QUARRY.soundIdentifier),
        STONE_DEPOT("stone_storehouse", STONE_STORE.soundIdentifier),
        FOUNDRY("ore_workshop", ORE_MINE.soundIdentifier),
        ORE_DEPOT("ore_storehouse", ORE_STORE.soundIdentifier),
        METROPOLIS_EMBASSY(
                "metropolis_embassy",
                KEEP.soundIdentifier
        ),
        METROPOLIS_MILITARY_ACADEMY(
                "metropolis_military_academy",
                ARSENAL.soundIdentifier
        ),
        ENTERTAINMENT_QUARTER(
                "entertainment_quarter",
                TAVERN.soundIdentifier
        ),
        ACADEMY("academy", LIBRARY.soundIdentifier),
        METROPOLIS_WALL(
                "metropolis_wall",
                FORTIFICATIONS.soundIdentifier
        ),
        PORT_QUARTER("port_quarter", MARKET.soundIdentifier),
        METROPOLIS_RESIDENTIAL_QUARTER(
                "metropolis_residential_quarter",
                FARM.soundIdentifier
        ),
        WOOD_QUARTER("wood_quarter", LUMBERJACK.soundIdentifier),
        METROPOLIS_WOOD_STOREHOUSE(
                "metropolis_wood_storehouse",
                WOOD_STORE.soundIdentifier
        ),
        STONE_QUARTER("stone_quarter", QUARRY.soundIdentifier),
        METROPOLIS_STONE_STOREHOUSE(
                "metropolis_stone_storehouse",
                STONE_STORE.soundIdentifier
        ),
        ORE_QUARTER("ore_quarter", ORE_MINE.soundIdentifier),
        METROPOLIS_ORE_STOREHOUSE(
                "metropolis_ore_storehouse",
                ORE_STORE.soundIdentifier
        ),
        GLOBAL_EVENT_BUILDING("global_event_building", TAVERN.soundIdentifier),
        GLOBAL_GEMSTONE_HALL("global_gemstone_hall", KEEP.soundIdentifier),
        GLOBAL_RUBY_STORE("global_ruby_store", KEEP.soundIdentifier),
        GLOBAL_SAPPHIRE_STORE("global_sapphire_store", KEEP.soundIdentifier),
        GLOBAL_EMERALD_STORE("global_emerald_store", KEEP.soundIdentifier),
        GLOBAL_EVENT_SHOP("global_event_shop", TAVERN.soundIdentifier),
        ALLIANCE_BANK("alliance_bank", KEEP.soundIdentifier);

        companion object {

            @JvmStatic
            fun fromKey(key: String?): BuildingType? {
                for (buildingType in BuildingType.values()){
                    if (buildingType.identifierKey == key)
                        return buildingType
                }
                return null
            }
        }

    }
}
