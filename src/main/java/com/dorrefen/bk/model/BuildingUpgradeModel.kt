/*
 * Tracks one running building upgrade order from the server and decides whether it may be upgraded
 * further or sped up. updateFromServer stores the target building id, which then serves as the
 * type id, the base of getLevel and the key passed to the subclass's findBuildingModel. Subclasses
 * supply the building lookup, the filter over running upgrades and the maximum level, and
 * canBeUpgraded combines these through isUpgradeBlocked and canStartUpgrade. Until
 * updateFromServer has run, the target id is 0, so getTypeId returns 0 and getLevel returns 1.
 */
package com.dorrefen.bk.model

import androidx.annotation.CallSuper
import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.HabitatOrder
import com.dorrefen.bk.model.habitat.MissionListBase
import com.dorrefen.bk.model.server.BkServerBuildingUpgrade
import com.dorrefen.bk.model.server.BkServerOrder
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.common.model.BkDeviceDate
import java.util.Collections

abstract class BuildingUpgradeModel : HabitatOrder() {
    
    /**
     * Stays 0 until updateFromServer receives a BkServerBuildingUpgrade.
     */
    private var mTargetId: Int = 0
    
    @Suppress("unused")
    open fun canBeUpgraded(runningUpgrades: MissionListBase): Boolean {
        // The block state is computed here and passed in, so an override of canStartUpgrade sees
        // it and need not recompute it.
        return canStartUpgrade(runningUpgrades, isUpgradeBlocked(runningUpgrades))
    }
    
    open fun canUpgradeWith(runningBuildingUpgrades: MissionListBase, values: DefaultValues?, player: Player2): Boolean {
        // The base answer is always false, so only subclasses that override this can allow an
        // upgrade.
        return false
    }
    
    open fun canStartUpgrade(runningUpgrades: MissionListBase, upgradeBlocked: Boolean): Boolean {
        // Reads as (factor set and at most 0.5, or at most half the time left) and not blocked.
        // Example: durationFactor 0.5 passes; durationFactor 0 with remainingTime 30 and
        // halfDuration 60 passes; durationFactor 0 with remainingTime 90 and halfDuration 60
        // fails.
        return (durationFactor != 0.0 && durationFactor <= 0.5 || remainingTime <= halfDuration) && !upgradeBlocked
    }
    
    // Rounds the target id down to its hundred, or 1 below 100.
    open fun getLevel(): Int {
        // Example: 347 gives 300, 100 gives 100, 99 gives 1.
        return if (mTargetId >= 100) {
            mTargetId / 100 * 100
        } else 1
    }
    
    // Blocked while another running upgrade of the same building sits at a lower level.
    fun isUpgradeBlocked(runningUpgrades: MissionListBase): Boolean {
        // The subclass narrows the running list to upgrades of the building found for this order's
        // own type id.
        val runningUpgradesOfCurrent = filterRunningUpgrades(findBuildingModel(typeId), runningUpgrades)
        val otherLevels = ArrayList<Int>(runningUpgradesOfCurrent.size())
        for (currentUpgrade in runningUpgradesOfCurrent) {
            val otherBuildingModel = findBuildingModel(currentUpgrade.typeId)
            if (otherBuildingModel != null) {
                // Running upgrades with no matching model are skipped and so never block.
                otherLevels.add(otherBuildingModel.level)
            }
        }
        val model = findBuildingModel(typeId)
        // With no own model or no other levels the upgrade is not blocked. Example: own level 3
        // with others at 2 and 4 gives minimum 2, so it is blocked; others at 3 and 5 do not
        // block.
        if (model != null && otherLevels.size > 0) {
            val minimumOtherLevel = Collections.min(otherLevels)
            if (minimumOtherLevel < model.level) {
                return true
            }
        }
        return false
    }
    
    abstract fun computeMaxLevel(): Int
    
    val buildingTargetId: Int
        get() = mTargetId

    /** When the upgrade finishes (Java callers); see getCompleteDate. */
    fun getFinishDate(): BkDeviceDate? = completeDate
    
    /**
     * Recomputed through computeMaxLevel on every read.
     */
    val upgradeMaxLevel: Int
        get() = computeMaxLevel()
    
    /**
     * The target building id doubles as the type id, so findBuildingModel(typeId) looks up the
     * target building.
     */
    override fun getTypeId(): Int = mTargetId
    
    @CallSuper
    override fun updateFromServer(serverOrder: BkServerOrder) {
        // The base fields are updated first, so when a non-upgrade order makes this throw, those
        // fields already hold the new values while the target id keeps its old one.
        super.updateFromServer(serverOrder)
        if (serverOrder is BkServerBuildingUpgrade) {
            mTargetId = serverOrder.buildingTargetID
        } else {
            throw UpdateAbleBkServerObjectException("BuildingUpgrade", serverOrder)
        }
    }
    
    override fun isAccelerated(): Boolean {
        // Counts as accelerated only while more than half the duration is still left.
        return super.isAccelerated() && remainingTime > halfDuration
    }
    
    abstract fun findBuildingModel(id: Int): AbstractUpgradableBuildingModelObject?
    
    abstract fun filterRunningUpgrades(currentUpgradingBuildingModel: AbstractUpgradableBuildingModelObject?,
                                       runningUpgrades: MissionListBase): MissionListBase
    
    companion object
}
