/*
 * Models a running upgrade order for a country benefit, filled from a
 * BkCountryBenefitUpgradeOrder. updateFromServer stores the order's benefitTargetId as the type
 * id. That id then keys the lazy Benefit lookup, which in turn gives getLevel its value.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.MissionListBase
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.BkCountryBenefitUpgradeOrder
import com.dorrefen.bk.model.server.BkServerOrder

/**
 * Benefit country point upgrade.
 */
class CountryBenefitUpgrade : BuildingUpgradeModel() {

    private var targetLevel = -1
    private var benefitLevel = -1
    /**
     * Evaluated once on first read and then cached. Reading benefit before updateFromServer looks
     * up type id -1 and keeps that result.
     */
    private val benefitLazy: Benefit? by lazy {
        GameSession2.getInstance().gameState.benefitList.findById(typeId) as Benefit?
    }

    @Throws(UpdateAbleBkServerObjectException::class)
    override fun updateFromServer(serverOrder: BkServerOrder) {
        super.updateFromServer(serverOrder)
        // The base update has already run by the time this check throws.
        if (serverOrder !is BkCountryBenefitUpgradeOrder) {
            throw UpdateAbleBkServerObjectException(
                "CountryBenefitUpgradeOrder",
                serverOrder
            )
        }
        benefitLevel = serverOrder.country
        targetLevel = serverOrder.benefitTargetId
    }

    val benefit: Benefit?
        get() = benefitLazy

    fun getOrderedLevel(): Int {
        return targetLevel
    }

    fun getUpgradeCost(building: AbstractUpgradableBuildingModelObject?, runningUpgrades: CountryBenefitUpgradeList): CountryBenefitUpgradeList {
        // A null building yields a new CountryBenefitUpgradeList(0) instead of a filtered list.
        return building?.let { runningUpgrades.filterByBenefit(it) } ?: CountryBenefitUpgradeList(0)
    }

    override fun isAccelerated(): Boolean {
        // Accelerated only while more than half the duration remains.
        return super.isAccelerated() && remainingTime > halfDuration
    }

    override fun getTypeId(): Int {
        return targetLevel
    }

    override fun filterRunningUpgrades(building: AbstractUpgradableBuildingModelObject?, runningUpgrades: MissionListBase): MissionListBase {
        // Casts the list, so any MissionListBase that is not a CountryBenefitUpgradeList throws
        // ClassCastException.
        return getUpgradeCost(building, runningUpgrades as CountryBenefitUpgradeList)
    }

    override fun findBuildingModel(id: Int): AbstractUpgradableBuildingModelObject {
        return GameSession2.getInstance().gameState.benefitList.findById(id) as AbstractUpgradableBuildingModelObject
    }

    override fun getLevel(): Int {
        // Falls back to 1 when the benefit lookup gave null.
        return benefit?.order ?: 1
    }

    override fun computeMaxLevel(): Int {
        return -1
    }
}
