package com.dorrefen.bk.ui.game.alliance.buildings.donation

import app.callback2.ActionCallback
import app.model.collections.GameModel
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.GameResource

/**
 * Presenter of the donation goals screen: the alliance picks the resources its members are asked
 * to donate to the treasury.
 */
interface DonationGoalsPresenterContract : ViewLifecycle, ActionCallback {
    fun loadGoals(session: Session, gameModel: GameModel)

    /** Adds or removes one goal and stores the new set of goals on the server. */
    fun selectGoal(resource: GameResource, selected: Boolean)
}
