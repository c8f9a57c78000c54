package com.dorrefen.bk.ui.game.alliance.buildings.donation

import com.dorrefen.bk.model.server.GameResource
import mvp.BuildingErrorListener
import mvp.MvpView

/**
 * View of the donation goals screen: every game resource, with the alliance's current goals
 * checked.
 */
interface DonationGoalsView : MvpView, BuildingErrorListener {
    fun showGoals(resources: List<GameResource>, goals: Set<GameResource>)

    /** The goals were stored on the server, so the screen that opened this one must reload. */
    fun onGoalsSaved()
}
