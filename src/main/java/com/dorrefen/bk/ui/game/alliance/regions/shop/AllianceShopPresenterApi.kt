package com.dorrefen.bk.ui.game.alliance.regions.shop

import app.callback2.Action
import app.callback2.ActionCallback
import app.model.collections.GameModel
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.DefaultValues

/**
 * Presenter of the alliance shop: loads the offers, sorts them and starts shop updates.
 */
interface AllianceShopPresenterApi : ViewLifecycle, ActionCallback {
    fun showShop(gameModel: GameModel, defaultValues: DefaultValues, session: Session?)

    fun onToggleSort()

    fun refreshShop()

    fun getShopListener(): Action
}
