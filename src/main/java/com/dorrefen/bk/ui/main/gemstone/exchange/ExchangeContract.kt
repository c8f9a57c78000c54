package com.dorrefen.bk.ui.main.gemstone.exchange

import android.util.SparseIntArray
import app.callback2.ActionCallback
import app.model.collections.GameModel
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.GameSession

/**
 * Presenter side of the gemstone exchange screen: it loads the exchange for a session, takes the
 * amounts the player selects and sends the confirmed exchange.
 */
interface ExchangeContract : ViewLifecycle, ActionCallback {

    fun initialize(session: GameSession, gameModel: GameModel)

    fun updateSelectedResources(selectedResources: SparseIntArray)

    fun confirmExchange()
}
