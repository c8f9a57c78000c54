package com.dorrefen.bk.ui.game.alliance.buildings.donation

import android.app.Activity
import app.sections3.DonationGoalsFilteringSection
import app.selection.SelectableListSection
import app.support.StringIds
import app.ui.base.BaseFragment
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.GameResource

/**
 * Modal screen opened from the alliance building detail: lists every resource and lets the
 * alliance check the ones its members should donate. Each change is stored at once; the screen
 * then reports RESULT_OK so the building detail reloads when it closes.
 */
class DonationGoalsFragment : BaseFragment<DonationGoalsPresenterContract, DonationGoalsView>(),
    DonationGoalsView {
    override fun getLogTag(): String = "DonationGoalsFragment"

    override fun getModalTitleResId(): Int = StringIds.donationGoalsHeader

    override fun createPresenter(): DonationGoalsPresenterContract = DonationGoalsPresenter()

    override fun createView(): DonationGoalsView = this

    override fun onLoadData() {
        session?.let { presenter?.loadGoals(it.session, GameSession2.getInstance().gameState) }
    }

    override fun showGoals(resources: List<GameResource>, goals: Set<GameResource>) {
        contentHelper.setSections(
            DonationGoalsFilteringSection(resources, goals, "",
                SelectableListSection.SelectionListener { item, selected ->
                    presenter?.selectGoal(item as GameResource, selected)
                })
        )
    }

    override fun onGoalsSaved() {
        activity?.setResult(Activity.RESULT_OK)
    }
}
