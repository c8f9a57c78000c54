/*
 * Keeps the resource list and the checked goals between loadGoals and later selectGoal calls. Each
 * toggle redraws the view, then sends the whole goal set rather than only the change. The view and
 * the request factory arrive separately, through attachObserver and onResult, and either may be
 * missing.
 */
package com.dorrefen.bk.ui.game.alliance.buildings.donation

import app.callback2.ResultCallback
import app.model.collections.GameModel
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.castle.RxRequestHelper
import mvp.MvpView

/**
 * Loads the alliance's donation goals and sends each change with AllianceAction setDonationGoals.
 */
class DonationGoalsPresenter : DonationGoalsPresenterContract {
    private var view: DonationGoalsView? = null
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private val requestHelper = RxRequestHelper()
    private var resources: List<GameResource> = emptyList()
    /**
     * A LinkedHashSet keeps insertion order, so the ids sent follow load order, then toggle order;
     * re-adding a goal already present changes nothing.
     */
    private val goals = LinkedHashSet<GameResource>()

    override fun onResult(factory: RxNetHandlerFactory) {
        rxNetHandlerFactory = factory
    }

    override fun loadGoals(session: Session, gameModel: GameModel) {
        // A null donationGoals counts as no goals, so every resource loads unchecked.
        val goalIds = session.player.alliance2.donationGoals ?: IntArray(0)
        resources = gameModel.resources.filterIsInstance<GameResource>()
        goals.clear()
        goals.addAll(resources.filter { goalIds.contains(it.id) })
        view?.showGoals(resources, goals)
    }

    override fun selectGoal(resource: GameResource, selected: Boolean) {
        if (selected) goals.add(resource) else goals.remove(resource)
        view?.showGoals(resources, goals)
        // Without a request factory the change stays on screen only.
        val factory = rxNetHandlerFactory ?: return
        // Example: if resources with ids 3 and 7 load as goals and 5 is then checked, the request
        // carries [3, 7, 5].
        val ids = goals.map { it.id }.toIntArray()
        requestHelper.onNetworkRequest(
            factory,
            NetworkApi.setDonationGoals(ids),
            ResultCallback<Any?> { view?.onGoalsSaved() },
            ResultCallback<Any?> { view?.onError(it as Throwable) }
        )
    }

    override fun attachObserver(view: MvpView) {
        this.view = view as DonationGoalsView
    }

    override fun onDestroyView() {
        view = null
    }
}
