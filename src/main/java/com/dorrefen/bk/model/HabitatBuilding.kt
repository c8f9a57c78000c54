/*
 * Wraps exactly one upgradable model object (a building, global building, region building,
 * alliance building, hero or benefit) or a filler list in one holder type. Each constructor fills
 * its own slot, sets the others to null and fixes kind. buildingObject then reads kind to return
 * whichever slot was filled, and imageResId uses kind to pick the image. When a wrapped object is
 * given, order is copied from its level at construction.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.model.server.RegionBuilding
import app.support.StringIds

/**
 * Holds one building for a habitat together with its level, the kind of building and an identifier.
 */
class HabitatBuilding {
    var identifier: String? = null
        private set
    /**
     * No constructor sets level, so it stays -1 until a caller assigns it.
     */
    var level = -1
    /**
     * Holds the wrapped object's level taken at construction; it stays -1 for filler objects or
     * when a null object is passed.
     */
    var order = -1
        private set
    /**
     * One of the companion constants; it decides which slot buildingObject returns.
     */
    val kind: Int

    val building: Building?
    val globalBuilding: GlobalBuilding?
    val regionBuilding: RegionBuilding?
    val allianceBuilding: AllianceBuilding?
    val hero: Hero?
    val benefit: Benefit?
    val costMap: Map<*, *>?
    var upgrades: MutableList<*>? = null
    var dependencies: List<*>? = null
    /** The value rows of the building's upgrade card, set by the screen that builds the card. */
    var valueRows: List<*>? = null
    /**
     * Only the alliance building constructor sets this; every other constructor leaves it null.
     */
    val habitat: HabitatResourceMap?

    val buildingObject: AbstractUpgradableBuildingModelObject?
        get() {
            // Dispatches on kind to the one non-null slot; for example kind BUILDING_HERO (4)
            // returns hero. FILLERS, and any value outside 0 to 5, falls to else and yields null.
            return when (kind) {
                BUILDING -> building

                GLOBAL_BUILDING -> globalBuilding

                REGION_BUILDING -> regionBuilding

                ALLIANCE_BUILDING -> allianceBuilding

                BUILDING_HERO -> hero

                BENEFIT -> benefit

                else -> null
            }
        }

    /**
     * Only the hero kind uses the hero image; every other kind, fillers included, gets the
     * building image.
     */
    val imageResId: Int
        get() = if (kind == BUILDING_HERO) {
            StringIds.heroImage
        } else StringIds.buildingImage

    /**
     * Use this constructor if the building is a normal building.
     */
    constructor(building: Building?, costMap: Map<*, *>?, identifier: String?) {
        this.costMap = costMap
        this.building = building
        this.identifier = identifier
        this.kind = BUILDING
        this.globalBuilding = null
        this.regionBuilding = null
        this.benefit = null
        this.hero = null
        this.allianceBuilding = null
        this.habitat = null
        // With a null building, order keeps its initial -1.
        if (building != null) {
            order = building.level
        }
    }

    constructor(building: GlobalBuilding?, costMap: Map<*, *>?, identifier: String?) {
        this.costMap = costMap
        this.globalBuilding = building
        this.identifier = identifier
        this.kind = GLOBAL_BUILDING
        this.building = null
        this.regionBuilding = null
        this.benefit = null
        this.hero = null
        this.allianceBuilding = null
        this.habitat = null
        if (building != null) {
            order = building.level
        }
    }

    constructor(building: RegionBuilding?, costMap: Map<*, *>?, identifier: String?) {
        this.costMap = costMap
        this.regionBuilding = building
        this.identifier = identifier
        this.kind = REGION_BUILDING
        this.building = null
        this.globalBuilding = null
        this.benefit = null
        this.hero = null
        this.allianceBuilding = null
        this.habitat = null
        if (building != null) {
            order = building.level
        }
    }

    /**
     * The only constructor that takes a habitat resource map, which is kept in habitat.
     */
    constructor(building: AllianceBuilding?, costMap: Map<*, *>?, identifier: String?, habitat: HabitatResourceMap?) {
        this.costMap = costMap
        this.allianceBuilding = building
        this.identifier = identifier
        this.kind = ALLIANCE_BUILDING
        this.globalBuilding = null
        this.building = null
        this.regionBuilding = null
        this.benefit = null
        this.hero = null
        this.habitat = habitat
        if (building != null) {
            order = building.level
        }
    }

    constructor(building: Hero?, costMap: Map<*, *>?, identifier: String?) {
        this.costMap = costMap
        this.hero = building
        this.identifier = identifier
        this.kind = BUILDING_HERO
        this.building = null
        this.globalBuilding = null
        this.regionBuilding = null
        this.benefit = null
        this.allianceBuilding = null
        this.habitat = null
        if (building != null) {
            order = building.level
        }
    }

    /**
     * Unlike the other constructors, this one requires a non-null benefit and cost map.
     */
    constructor(benefit: Benefit, costMap: Map<*, *>, identifier: String?) {
        this.costMap = costMap
        this.benefit = benefit
        this.identifier = identifier
        this.kind = BENEFIT
        this.building = null
        this.globalBuilding = null
        this.regionBuilding = null
        this.hero = null
        this.allianceBuilding = null
        this.habitat = null
        if (benefit != null) {
            order = benefit.level
        }
    }

    /**
     * Creates a filler object holding the given list of objects.
     */
    constructor(objectList: List<*>?) {
        // A filler has no wrapped object and no cost map; identifier stays null, order stays -1
        // and buildingObject returns null.
        this.costMap = null
        this.building = null
        this.globalBuilding = null
        this.regionBuilding = null
        this.benefit = null
        this.hero = null
        this.allianceBuilding = null
        this.habitat = null
        // The given list is kept as dependencies, so callers read filler contents from there.
        this.dependencies = objectList
        this.kind = FILLERS
    }

    /**
     * Creates a filler object holding the given list of objects and the given upgrades.
     */
    constructor(objectList: List<*>?, upgrades: MutableList<*>?) {
        this.costMap = null
        this.building = null
        this.globalBuilding = null
        this.regionBuilding = null
        this.benefit = null
        this.hero = null
        this.allianceBuilding = null
        this.habitat = null
        // Same as the single-list filler, but it also keeps the given upgrades list.
        this.upgrades = upgrades
        this.dependencies = objectList
        this.kind = FILLERS
    }

    /**
     * Kind codes 0 to 6, one per constructor family; buildingObject and imageResId compare kind
     * against them.
     */
    companion object {
        const val BUILDING = 0
        const val GLOBAL_BUILDING = 1
        const val REGION_BUILDING = 2
        const val ALLIANCE_BUILDING = 3
        const val BUILDING_HERO = 4
        const val BENEFIT = 5
        const val FILLERS = 6
    }

}
