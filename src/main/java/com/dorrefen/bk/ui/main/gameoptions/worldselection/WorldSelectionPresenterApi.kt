package com.dorrefen.bk.ui.main.gameoptions.worldselection

import app.callback2.ActionCallback
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.model.Worlds
import com.dorrefen.bk.model.server.BkServerWorld

/**
 * Presenter of the world selection: filters and sorts the worlds and logs into the chosen one.
 */
interface WorldSelectionPresenterApi : ViewLifecycle, ActionCallback {
    fun attachWorlds(worlds: Worlds, account: AccountManager?)
    fun setSorting(menuItemId: Int)
    fun setFilterQuery(query: String)
    fun clearSelection()
    fun selectWorld(world: BkServerWorld)
}
