package com.dorrefen.bk.ui.main.habitatselect

import app.errors.SchedulerProvider
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet
import com.dorrefen.bk.model.habitat.OwnedHabitat
import game.modifiers.HeroSelections
import game.modifiers.HeroToHabitat
import habitat.sort.HabitatSortDetailPresenter
import habitat.sort.HabitatSortView

/**
 * Presenter of the habitat picker (SummaryHabitatListFragment): loads the player's habitats through
 * the base list presenter and hands each filtered habitat with its hero, the resource and unit
 * summaries and the per-habitat value rows to the view.
 */
class HabitatSortPresenterImpl(schedulerProvider: SchedulerProvider) :
    AbstractHabitatListPresenter<HabitatSortView>(schedulerProvider), HabitatSortDetailPresenter {

    private var underAttack: HabitatUnderAttackSet? = null

    override fun showHabitatInfo(session: GameSession2, player: Player2, linkedObject: OwnedHabitat, title: String) {
        val collection = player.habitats2
        underAttack = collection?.underAttack
        initialize(session, collection, linkedObject, title)
    }

    override fun onContentReady() {
        val view = view ?: return
        val gameModel = GameSession2.getInstance().gameState
        @Suppress("UNCHECKED_CAST")
        val shown = ArrayList(habitats as List<OwnedHabitat>)
        val entries = shown.map { HeroToHabitat(it, HeroSelections.findHeroForHabitat(gameModel, it)?.second) }
        // The list opens scrolled to the habitat it was opened for; 0 when that one is filtered out.
        val position = shown.indexOf(selectedHabitat).coerceAtLeast(0)
        view.showHabitats(
            entries, resourceRatios, unitTotals, resourceItems, unitItems, selectedHabitat,
            underAttack ?: HabitatUnderAttackSet(), sortConfig, hasSearchText, selectedUnitId, position
        )
        // The call-for-help item shows while a habitat is under attack (the call for help lists those).
        view.setRefreshing((underAttack?.size() ?: 0) > 0)
    }
}
