/*
 * Keeps a private mutable copy of the tournament yield entries and pushes it to an attached
 * CollectionListener. The fragment supplies the list through setCollection, and toggleSortOrder
 * reverses the copy and pushes it again. The view is attached through attachObserver and cleared
 * in onDestroyView, after which pushes are silently dropped.
 */
package app.events

import mvp.MvpView
import tournament2.TournamentYieldEntry

class TournamentRewardsPresenterImpl : CollectionConsumer<TournamentYieldEntry> {

    private var view: CollectionListener<TournamentYieldEntry>? = null
    private var yields: MutableList<TournamentYieldEntry>? = null

    override fun setCollection(tournamentYieldsList: Collection<TournamentYieldEntry>) {
        // Copying means reversals never touch the caller's collection.
        yields = tournamentYieldsList.toMutableList()
        pushToView(tournamentYieldsList)
    }

    override fun toggleSortOrder() {
        yields?.let {
            // Each toggle reverses the stored order in place, so two toggles restore the
            // original order.
            it.reverse()
            // Nothing happens before setCollection has been called.
            pushToView(it)
        }
    }

    private fun pushToView(tournamentYields: Collection<TournamentYieldEntry>) {
        view?.showCollection(tournamentYields)
    }

    fun setView(view: CollectionListener<TournamentYieldEntry>?) {
        this.view = view
    }

    override fun attachObserver(observer: MvpView?) {
        // A null observer detaches the view; a non-null observer of another type throws on this
        // cast.
        setView(observer as CollectionListener<TournamentYieldEntry>?)
    }

    override fun onDestroyView() {
        view = null
    }
}
