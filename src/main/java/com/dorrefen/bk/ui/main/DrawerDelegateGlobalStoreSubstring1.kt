/*
 * Turns a set of player building ids into a Maybe that loads those buildings from the session
 * database.
 */
package com.dorrefen.bk.ui.main

import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.util.collections.ArrayUtils
import io.reactivex.Maybe
import io.reactivex.MaybeSource

/**
 * An empty id array skips the database and returns Maybe.empty().
 */
internal class DrawerDelegateGlobalStoreSubstring1 (private val session: GameSession) : (Array<String>) -> MaybeSource<*> {

  override fun invoke(playerBuildingIds: Array<String>): MaybeSource<*> {
  return if (!ArrayUtils.isEmpty(playerBuildingIds)) {
    // The array is spread into varargs, so each id becomes one argument of loadPlayerBuildings.
    this.session.database.loadPlayerBuildings(*playerBuildingIds)
  } else {
    Maybe.empty<Any>()
  }
}
}
