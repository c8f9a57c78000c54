package com.dorrefen.bk.ui.game.alliance.buildings

import android.util.SparseIntArray
import app.callback2.ActionCallback
import app.model.collections.GameModel
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.Session

/**
 * Presenter of the alliance deposits screen: the player picks amounts of the current habitat's
 * resources and deposits them into the alliance.
 */
interface AllianceDepositsPresenterContract : ViewLifecycle, ActionCallback {
    fun attachSession(session: Session, gameModel: GameModel)

    fun updateView(session: Session)

    fun selectResources(usedResources: SparseIntArray)

    fun depositResources()
}
