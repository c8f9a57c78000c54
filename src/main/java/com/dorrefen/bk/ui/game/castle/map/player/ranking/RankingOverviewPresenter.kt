/*
 * Holds the rank table, the points, the sort type and the sort direction. Each public entry point
 * updates its part of that state and then calls refreshView. refreshView has the attached view
 * clear, show the points, show the sorted ranks and publish, in that order.
 */
package com.dorrefen.bk.ui.game.castle.map.player.ranking

import com.dorrefen.bk.model.RankTable
import mvp.MvpView

class RankingOverviewPresenter : RankingListView {
    private var view: RankingView? = null
    /**
     * setSortBehavior or toggleSortOrder before showPlayerRanking throws, because refreshView reads
     * ranks even without a view.
     */
    private lateinit var ranks: RankTable
    private var points = 0
    /**
     * Starts descending; each toggleSortOrder flips it, and the value is kept across later
     * showPlayerRanking calls.
     */
    private var ascending = false
    private var sortType = RankingSortBehaviorType.REQUIRED_POINTS
    override fun showPlayerRanking(ranks: RankTable, points: Int) {
        this.ranks = ranks
        this.points = points
        refreshView()
    }

    override fun setSortBehavior(sortType: RankingSortBehaviorType) {
        this.sortType = sortType
        refreshView()
    }

    override fun toggleSortOrder() {
        ascending = !ascending
        refreshView()
    }

    private fun refreshView() {
        view?.clearContent()
        view?.showMessage(points)
        // The points are passed as the threshold that the ranks section measures against.
        view?.showRanking(sortType, ranks.getRanks(ascending), points)
        view?.showContent()
    }

    fun attachView(view: RankingView?) {
        this.view = view
    }

    override fun attachObserver(mvpView: MvpView?) {
        attachView(mvpView as RankingView?)
    }

    override fun onDestroyView() {
        view = null
    }
}
