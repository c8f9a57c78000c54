/*
 * Presents public habitats near the player's selected owned habitat. showHabitat resolves that
 * habitat from the session, decides whether to highlight it and fetches nearby habitats through
 * the CastleRequestService. The fetch needs the RxNetHandlerFactory given to onResult beforehand;
 * without it, requestHabitats does nothing. Results become PublicHabitat objects, are sorted by
 * distance and are filtered by the selected public type before reaching the view. toggleSortOrder
 * and showHabitatType re-sort or re-filter the held list without a new fetch.
 */
package com.dorrefen.bk.ui.main.closesthabitats

import app.errors.CompareUtils
import app.model.collections.GameModel
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.BkServerHabitat
import com.dorrefen.bk.ui.game.castle.CastleRequestHandler
import com.dorrefen.bk.ui.game.castle.CastleRequestService
import mvp.MvpView

class ClosestHabitatsPresenter(private val interactor: CastleRequestService = CastleRequestHandler()) : ClosestHabitatsView {

    /**
     * Starts true and is passed to CompareUtils.compareIntsDirected as the direction of the
     * distance comparison.
     */
    private var reversed: Boolean = true
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private var view: ClosestHabitatsListView? = null
    private var habitats = emptyList<PublicHabitat>()
    private var selectedType = PublicHabitat.Type.PublicType.CASTLE
    private var currentHabitat: OwnedHabitat? = null
    private var highlightCurrent = false

    private fun sortHabitats() {
        if (currentHabitat != null) {
            // Without a current habitat there is nothing to measure from, so the list keeps the
            // server's order.
            habitats = habitats.sortedWith(Comparator { p1, p2 ->
                CompareUtils.compareIntsDirected(
                    p1.distanceToHabitat(currentHabitat!!),
                    p2.distanceToHabitat(currentHabitat!!),
                    reversed
                )
            })
        }
    }

    private fun updateView() {
        view?.hideTypeHabitats(selectedType)
        view?.hideLoading()

        // Only habitats whose publicType equals selectedType are shown; when none match,
        // showTypeHabitats is called instead.
        val filteredHabitats = habitats.filter { it.getType().publicType == selectedType }
        if (filteredHabitats.isNotEmpty()) {
            // Nothing is listed while currentHabitat is null, even when matches exist.
            currentHabitat?.let { view?.showHabitats(filteredHabitats, it, highlightCurrent) }
        } else {
            view?.showTypeHabitats(selectedType)
        }
        view?.showLoading()
    }

    private fun requestHabitats() {
        rxNetHandlerFactory?.let {
            // -1 is sent as the id when no current habitat was found.
            interactor.fetchHabitat(it, currentHabitat?.id2 ?: -1, { bkServerHabitats ->
                habitats = (bkServerHabitats as Array<BkServerHabitat>).map {
                    PublicHabitat().apply {
                        updateFromServer(it)
                    }
                }
                sortHabitats()
                updateView()
            }, { throwable ->
                view?.showError(throwable as Throwable)
            })
        }

    }

    //region MvpPresenter
    fun setView(view: ClosestHabitatsListView?) {
        this.view = view
    }

    override fun attachObserver(view: MvpView?) {
        setView(view as ClosestHabitatsListView?)
    }

    override fun onDestroyView() {
        view = null
    }
    //endregion

    //region ClosestHabitatsView
    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun showHabitat(gameModel: GameModel, gameSession: Session?, habitatId: Int) {
        currentHabitat = gameSession?.player?.habitats2?.findById(habitatId)
        // Highlighting needs all three conditions: no player attack protection, a getPrimaryKeyFor
        // value above 0, and a hero protection end not in the future. A null habitat yields 0, so
        // the result is false.
        highlightCurrent = gameSession?.player?.hasAttackProtection() != true &&
                (currentHabitat?.getPrimaryKeyFor(gameModel) ?: 0) > 0 &&
                currentHabitat?.heroProtectionEnd?.isInFuture() != true
        requestHabitats()
    }

    override fun showPublicHabitat(selectedHabitat: PublicHabitat) {
        view?.showPageCount(-1, selectedHabitat.id2)
    }

    override fun toggleSortOrder() {
        reversed = !reversed
        sortHabitats()
        updateView()
    }

    override fun showHabitatType(type: PublicHabitat.Type.PublicType) {
        selectedType = type
        updateView()
    }
    //endregion
}
