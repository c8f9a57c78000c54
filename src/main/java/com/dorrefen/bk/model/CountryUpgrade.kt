/*
 * Models a running region upgrade order. updateFromServer reads countryId and regionInfoId from a
 * BkServerCountryUpgradeOrder, and regionInfoId serves as both the type id and the region id.
 * getRegion resolves that id lazily in the game state's regions.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.HabitatOrder
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkServerCountryUpgradeOrder
import com.dorrefen.bk.model.server.BkServerOrder

/**
 * Region upgrading.
 */
class CountryUpgrade : HabitatOrder() {
    private var targetLevel = -1
    private var currentLevel = -1

    @get:JvmName("lazyRegion")
    private val region: BkRegion by lazy {
        // Cached after first access. Reading it before updateFromServer looks up -1, and a result
        // that is not a BkRegion throws.
        GameSession2.getInstance().gameState.regions.findById(typeId) as BkRegion
    }

    @Throws(UpdateAbleBkServerObjectException::class)
    override fun updateFromServer(serverOrder: BkServerOrder) {
        super.updateFromServer(serverOrder)
        if (serverOrder !is BkServerCountryUpgradeOrder) {
            throw UpdateAbleBkServerObjectException(
                "CountryCreationUpgrade", serverOrder
            )
        }
        targetLevel = serverOrder.countryId
        currentLevel = serverOrder.regionInfoId
    }

    /**
     * Maxed if the duration factor is set and at most 0.5, or the remaining time is not above
     * the half duration.
     */
    fun isMaxed(): Boolean {
        // For example, a durationFactor of 0.5 counts as maxed whatever time remains, while 0.0
        // leaves only the remaining-time test.
        return (durationFactor != 0.0 && durationFactor <= 0.5
                || remainingTime <= halfDuration)
    }

    override fun isAccelerated(): Boolean {
        return super.isAccelerated() && remainingTime > halfDuration
    }

    override fun getTypeId(): Int {
        return currentLevel
    }

    fun getRegion(): BkRegion {
        return region
    }

    fun getRegionId(): Int {
        return currentLevel
    }
}
