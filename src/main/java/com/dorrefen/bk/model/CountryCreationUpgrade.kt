/*
 * Models a running country creation order from a BkServerCountryCreationOrder and keeps its id,
 * region info array and name. The type id prefers the first entry of the array, and the region is
 * resolved lazily from that type id.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.HabitatOrder
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkServerCountryCreationOrder
import com.dorrefen.bk.model.server.BkServerOrder

/**
 * Country creation for a region.
 */
class CountryCreationUpgrade : HabitatOrder() {
    private var level = -1
    /**
     * Starts empty, so getTypeId falls back to level until server data arrives.
     */
    private var unitIds: IntArray = IntArray(0)
    private var regionName: String = ""

    @get:JvmName("lazyRegion")
    private val region: BkRegion by lazy {
        // Cached after first access, so it reflects whichever type id was current at that moment.
        GameSession2.getInstance().gameState.regions.findById(typeId) as BkRegion
    }

    @Throws(UpdateAbleBkServerObjectException::class)
    override fun updateFromServer(serverOrder: BkServerOrder) {
        super.updateFromServer(serverOrder)
        if (serverOrder !is BkServerCountryCreationOrder) {
            throw UpdateAbleBkServerObjectException(
                "CountryCreationUpgrade", serverOrder
            )
        }

        level = Integer.valueOf(serverOrder.id)
        unitIds = serverOrder.regionInfoArray
        regionName = serverOrder.name
    }

    /**
     * Maxed if the duration factor is set and at most 0.5, or the remaining time is not above
     * the half duration.
     */
    fun isMaxed(): Boolean {
        return (durationFactor != 0.0 && durationFactor <= 0.5
                || remainingTime <= halfDuration)
    }

    override fun isAccelerated(): Boolean {
        return super.isAccelerated() && remainingTime > halfDuration
    }

    override fun getTypeId(): Int {
        // For example, unitIds [7, 3] gives 7, and an empty array gives level.
        return unitIds.firstOrNull() ?: level
    }

    fun getRegion(): BkRegion {
        return region
    }

    fun getUnitIds(): IntArray {
        // Returns the stored array itself, so any change a caller makes shows up here.
        return unitIds
    }
}
