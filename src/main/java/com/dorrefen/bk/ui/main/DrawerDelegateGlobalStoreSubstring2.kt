/*
 * Turns the player's buildings into the drawer text for one resource id. The two values from
 * getPlayerResourceValues are shown as a formatted pair, or only the first one for resource 12
 * when the event shop is on. When any of three feature flags is set, a building level or upgrade
 * countdown is added to the text or replaces it. The text is emitted as a Maybe success; an empty
 * list completes with no value.
 */
package com.dorrefen.bk.ui.main

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils
import app.errors.DateFormatter
import game.text.TextFormats
import app.support.StringIds
import io.reactivex.MaybeEmitter
import io.reactivex.Maybe
import io.reactivex.MaybeSource

internal class DrawerDelegateGlobalStoreSubstring2 (
    private val resourceId: Int,
    private val drawerDelegate: DrawerDelegate,
    private val session: GameSession
) : (List<AbstractUpgradableBuildingModelObject>) -> MaybeSource<*> {

override fun invoke(playerBuildings: List<AbstractUpgradableBuildingModelObject>): MaybeSource<*> {
  return if (!playerBuildings.isEmpty()) {
    val critData = PlayerBuildingUtils.getPlayerResourceValues(playerBuildings, resourceId)
    val capacityString = drawerDelegate.stringResolver.formatNumberWithSeparator(critData.first)
    val storageString = drawerDelegate.stringResolver.formatNumberWithSeparator(critData.second)
    // Kept mutable because the flag checks below may replace this text or append the building line
    // to it.
    var content: String =
      if (drawerDelegate.defaultValues.featureEventShop && resourceId == 12) {
        drawerDelegate.stringResolver.formatNumberWithSeparator(critData.first)
      } else {
        TextFormats.formatStringPairAlt(capacityString, storageString)
      }
    if (drawerDelegate.defaultValues.featureGemstoneLevel
      || drawerDelegate.defaultValues.featureEventBuildingTreasuryLevel
      || drawerDelegate.defaultValues.featureEventShop
    ) {
      val globalBuildingList = GameSession2.getInstance().gameState.buildingList.filterByStoreResourceId(resourceId)
      val building = PlayerBuildingUtils.findFirstGlobalBuilding(playerBuildings, globalBuildingList)
      // Upgrades come from the player's upgrade ids, narrowed to the store buildings for this
      // resource; only the first match is used.
      val playerBuildingUpgrades = session.database.getBuildingList(*session.player.buildingUpgradeIds).filterByBuildings(globalBuildingList)
      val upgrade = playerBuildingUpgrades.firstOrNull()
      var upgradeString: String? = null
      val upgradableBuilding = upgrade?.building
      val upgradeDate = upgrade?.endDate
      // A running upgrade takes precedence: if its end date is still ahead, the line shows the
      // upgrading building's level with the time left; otherwise it shows the owned building's
      // level, or stays null if there is none.
      if (upgradableBuilding != null && upgradeDate != null && upgradeDate.isInFuture) {
        val time = DateFormatter.formatTimeUntil(drawerDelegate.activity, upgradeDate)
        upgradeString = drawerDelegate.stringResolver.getFormattedString(drawerDelegate.activity, StringIds.building_level_upgrade_time, upgradableBuilding.level, time)
      } else if (building != null) {
        upgradeString = drawerDelegate.stringResolver.getFormattedString(drawerDelegate.activity, StringIds.building_level, building.level)
      }
      // Branch order matters: with the treasury flag on, resource 9 has its text replaced
      // outright, by an empty string if no line was built. Other resources except 9 and 12 get the
      // line appended when the gemstone flag is on. Resource 12 gets it appended only when both
      // the event shop and treasury flags are on.
      if (drawerDelegate.defaultValues.featureEventBuildingTreasuryLevel && resourceId == 9) {
        content = upgradeString ?: ""
      } else if (drawerDelegate.defaultValues.featureGemstoneLevel && (resourceId != 9 && resourceId != 12)) {
        if (upgradeString != null) {
          content = TextFormats.formatStringPairAlt2(content, upgradeString)
        }
      } else if (drawerDelegate.defaultValues.featureEventShop && drawerDelegate.defaultValues.featureEventBuildingTreasuryLevel && resourceId == 12) {
        if (upgradeString != null) {
          content = TextFormats.formatStringPairAlt2(content, upgradeString)
        }
      }
    }
    // Copied into a val so the emitter lambda captures a fixed value rather than the mutable var.
    val string = content
    Maybe.create { emitter: MaybeEmitter<String> -> emitter.onSuccess(string) }
  } else {
    Maybe.create { emitter: MaybeEmitter<String> -> emitter.onComplete() }
  }
}
}
