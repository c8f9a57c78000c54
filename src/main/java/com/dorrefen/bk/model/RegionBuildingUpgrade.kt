/*
 * Tracks one region building upgrade order. updateFromServer takes the region id from a
 * BkServerRegionBuildingUpgrade before handing the order to the base model. The lazily resolved
 * building supplies the maximum level.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.MissionListBase
import com.dorrefen.bk.model.server.BkServerOrder
import com.dorrefen.bk.model.server.BkServerRegionBuildingUpgrade
import com.dorrefen.bk.model.server.RegionBuilding

class RegionBuildingUpgrade : BuildingUpgradeModel() {
  /**
   * Looked up once by typeId on first access and cached; computeMaxLevel throws
   * NullPointerException when no region building matches.
   */
  val building: RegionBuilding? by lazy {
    GameSession2.getInstance().getGameState().regionBuildings.findById(typeId) as RegionBuilding?
  }
  var buildingId = -1
    private set

  override fun computeMaxLevel(): Int = building!!.buildSpeedupCost

  override fun updateFromServer(serverOrder: BkServerOrder) {
    if (serverOrder is BkServerRegionBuildingUpgrade) {
      buildingId = serverOrder.regionId
      super.updateFromServer(serverOrder)
    } else {
      // Any other order type throws before any field is changed.
      throw UpdateAbleBkServerObjectException("RegionBuildingUpgrade", serverOrder)
    }

  }

  fun runningUpgradesFor(
    building: AbstractUpgradableBuildingModelObject?,
    runningUpgrades: RegionBuildingUpgradeList
  ): RegionBuildingUpgradeList = if (building != null) {
    runningUpgrades.filterByBuilding(building)
  } else RegionBuildingUpgradeList(0)

  override fun filterRunningUpgrades(
    building: AbstractUpgradableBuildingModelObject?,
    runningUpgrades: MissionListBase
  ): MissionListBase = runningUpgradesFor(building, runningUpgrades as RegionBuildingUpgradeList)

  override fun findBuildingModel(id: Int): AbstractUpgradableBuildingModelObject {
    return GameSession2.getInstance().getGameState().regionBuildings.findById(id) as AbstractUpgradableBuildingModelObject
  }

}
