package com.dorrefen.bk.ui.main

import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.util.collections.ArrayUtils
import ve.k_2
import ve.o_2

/**
 * An empty id array never reaches the database. It falls through to k_2.g().
 */
internal class DrawerDelegateGemstoneHallSubstring1 (private val session: GameSession) : (Array<String>) -> o_2<*> {

  override fun invoke(playerBuildingIds: Array<String>): o_2<*> {
    return if (!ArrayUtils.isEmpty(playerBuildingIds)) {
      this.session.database.loadDiscussions(*playerBuildingIds)
    } else {
      k_2.g()
    }
  }
}
