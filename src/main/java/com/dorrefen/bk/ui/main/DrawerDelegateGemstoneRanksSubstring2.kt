/*
 * Adds up the player's building levels for three store resource ids into gemstone points, looks up
 * the rank for that total, hands the (points, rank) pair to the activity and emits the same pair.
 * An empty building list emits nothing and completes without touching the activity.
 */
package com.dorrefen.bk.ui.main

import com.dorrefen.bk.model.server.PlayerBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils
import io.reactivex.MaybeEmitter
import io.reactivex.Maybe
import io.reactivex.MaybeSource

internal class DrawerDelegateGemstoneRanksSubstring2 (
    private val session: Session,
    private val drawerDelegate: DrawerDelegate
) : (List<PlayerBuilding>) -> MaybeSource<*> {

  override fun invoke(playerBuildings: List<PlayerBuilding>): MaybeSource<*> {
    return if (!playerBuildings.isEmpty()) {
      var ownedGemstones = 0
      // Store resource ids whose building levels add up to the gemstone rank
      val storesForResource = intArrayOf(8, 10, 11)
      for (i in storesForResource) {
        val globalBuilding = GameSession2.getInstance().gameState.globalBuildings.storesForResource(i)
        val building = PlayerBuildingUtils.findFirstGlobalBuilding(playerBuildings, globalBuilding)
        // A building that is not found adds 0, so with levels 3 and 5 found and the third missing
        // the total is 8.
        ownedGemstones += if (building != null) building.level else 0
      }
      val rank = this.session.database.gemstoneRankTable.findRankForPoints(ownedGemstones)
      val critData = Pair(ownedGemstones, rank)
      // The activity is updated while invoke runs, before anyone subscribes to the returned Maybe.
      drawerDelegate.activity.setGemstoneRank(critData)

      Maybe.create { emitter: MaybeEmitter<Pair<*, *>> -> emitter.onSuccess(critData) }
    } else {
      Maybe.create { emitter: MaybeEmitter<Pair<*, *>> -> emitter.onComplete() }
    }
  }
}
