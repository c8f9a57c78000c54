/*
 * Resolves alliance building models from the current game session's alliance building list, keyed
 * by this upgrade's typeId or by a given id. It fills the base upgrade model's hooks:
 * computeMaxLevel reads from a fresh lookup, and filterRunningUpgrades casts the mission list and
 * passes it through unchanged.
 */
package com.dorrefen.bk.model.alliance

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.BuildingUpgradeModel
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.habitat.MissionListBase
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.GameSession2

class AllianceBuildingUpgrade : BuildingUpgradeModel() {
    // Looked up once on first access and cached afterwards.
    val building: AllianceBuilding? by lazy { GameSession2.getInstance().getGameState().allianceBuildings.findById(typeId) as AllianceBuilding? }

    // Looks the building up again on every call, unlike the cached property.
    private fun lookupBuilding(): AllianceBuilding? {
        return GameSession2.getInstance().getGameState().allianceBuildings.findById(typeId) as AllianceBuilding?
    }

    override fun findBuildingModel(id: Int): AbstractUpgradableBuildingModelObject? {
        // Any id can be looked up here, not only typeId; a null result stays null, but a found
        // object of another type throws ClassCastException.
        return GameSession2.getInstance().getGameState().allianceBuildings.findById(id) as AbstractUpgradableBuildingModelObject?
    }

    fun applyRunningUpgrades(upgradable: AbstractUpgradableBuildingModelObject?,
                             runningUpgrades: AllianceBuildingUpgradeList): AllianceBuildingUpgradeList {
        // Returns the same list unchanged; upgradable is never read.
        return runningUpgrades
    }

    override fun computeMaxLevel(): Int {
        val upgradeable: AbstractUpgradeableModelObject? = lookupBuilding()
        // When the lookup finds nothing, the elvis fallback yields -1.
        return upgradeable?.buildSpeedupCost ?: -1
    }

    override fun filterRunningUpgrades(upgradable: AbstractUpgradableBuildingModelObject?,
                                       missionList: MissionListBase): MissionListBase {
        // A missionList that is not an AllianceBuildingUpgradeList makes this cast throw
        // ClassCastException.
        return applyRunningUpgrades(upgradable, missionList as AllianceBuildingUpgradeList)
    }
}
