/*
 * Models a running country capital creation order. updateFromServer takes regionInfo from a
 * BkServerCountryCapitalCreationOrder as the type id, and getRegion lazily resolves that id in the
 * game state's regions.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.HabitatOrder
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkServerCountryCapitalCreationOrder
import com.dorrefen.bk.model.server.BkServerOrder

/**
 * Country capital creation.
 */
class CountryCapitalCreationUpgrade : HabitatOrder() {
    private var level = -1

    /**
     * Renames the generated getter so it does not clash with getRegion() on the JVM.
     */
    @get:JvmName("lazyRegion")
    private val region: BkRegion by lazy {
        // Cached after first access. Throws if the lookup result is not a BkRegion, null included.
        GameSession2.getInstance().gameState.regions.findById(typeId) as BkRegion
    }

    @Throws(UpdateAbleBkServerObjectException::class)
    override fun updateFromServer(serverOrder: BkServerOrder) {
        super.updateFromServer(serverOrder)
        if (serverOrder !is BkServerCountryCapitalCreationOrder) {
            throw UpdateAbleBkServerObjectException(
                "CountryCapitalCreationOrder", serverOrder
            )
        }
        level = serverOrder.regionInfo
    }

    /**
     * Maxed if the duration factor is set and at most 0.5, or the remaining time is not above
     * the half duration.
     */
    fun isMaxed(): Boolean {
        // For example, a durationFactor of 0.4 is maxed at once. With 0.0 or 0.6 it is maxed only
        // when remainingTime drops to halfDuration, the same point at which isAccelerated turns
        // false.
        return (durationFactor != 0.0 && durationFactor <= 0.5
                || remainingTime <= halfDuration)
    }

    override fun isAccelerated(): Boolean {
        return super.isAccelerated() && remainingTime > halfDuration
    }

    override fun getTypeId(): Int {
        return level
    }

    fun getRegion(): BkRegion {
        return region
    }

}
