/*
 * Tracks one hero upgrade order as a BuildingUpgradeModel. updateFromServer copies the target
 * level and hero id from a BkServerPlayerHeroUpgradeOrder, and that hero id then serves as typeId
 * for lookups in the game state's hero list. Running upgrades are filtered per hero through
 * HeroUpgradeList.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException
import com.dorrefen.bk.model.habitat.MissionListBase
import com.dorrefen.bk.model.server.BkServerOrder
import com.dorrefen.bk.model.server.BkServerPlayerHeroUpgradeOrder
import com.dorrefen.bk.model.server.Hero

class HeroUpgrade : BuildingUpgradeModel() {

  private var level = -1
  /**
   * Resolved from typeId on first access and then cached, so it must not be read before
   * updateFromServer has set heroId; a result that is not a Hero throws ClassCastException.
   */
  val hero: Hero by lazy { GameSession2.getInstance().getGameState().heroes.findById(typeId) as Hero }
  override fun computeMaxLevel(): Int = -1

  val level2: Int
    get() = level
  private var heroId = -1
  private var finishTime = -1
  private var startTime = -1

  override fun getTypeId(): Int = heroId

  /**
   * The base update runs first, so an order of another type has already been passed to it when the
   * exception is thrown.
   */
  override fun updateFromServer(serverOrder: BkServerOrder) {
    super.updateFromServer(serverOrder)
    if (serverOrder is BkServerPlayerHeroUpgradeOrder) {
      level = serverOrder.targetLevel
      heroId = serverOrder.heroTargetID
      finishTime = serverOrder.playerHero
      startTime = serverOrder.player
    } else {
      throw UpdateAbleBkServerObjectException("HeroUpgrade", serverOrder)
    }
  }

  override fun isAccelerated(): Boolean {
    // Counts as accelerated only while the target level is still above the current level, the level of the
    // hero that upgrades to the target hero (hero is the target, so its own level is the target level).
    return super.isAccelerated() && level > (GameSession2.getInstance().getGameState().heroes
        .firstOrNull { it.upgradeToArray?.contains(typeId) == true }?.level ?: 0)
  }

  override fun filterRunningUpgrades(
    building: AbstractUpgradableBuildingModelObject?,
    runningUpgrades: MissionListBase
  ): MissionListBase {
    // Any list other than a HeroUpgradeList throws ClassCastException here.
    return runningUpgradesFor(building, runningUpgrades as HeroUpgradeList)
  }

  override fun findBuildingModel(id: Int): AbstractUpgradableBuildingModelObject {
    return GameSession2.getInstance().getGameState().heroes.findById(id) as AbstractUpgradableBuildingModelObject
  }

  fun runningUpgradesFor(
    building: AbstractUpgradableBuildingModelObject?,
    runningUpgrades: HeroUpgradeList
  ): HeroUpgradeList {
    // A null building yields an empty list rather than every running upgrade.
    return if (building != null) {
      runningUpgrades.filterByBuilding(building)
    } else HeroUpgradeList(0)
  }
}
