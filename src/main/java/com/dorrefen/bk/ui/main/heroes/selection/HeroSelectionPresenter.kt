/*
 * Holds the selection state of the hero screen and rebuilds the fragment's sections after every
 * change. loadHeroSelection must run first: it finds the requested hero, picks a
 * HeroSelectionState from the player's hero record, and may preselect the hero's current habitat.
 * After that, selectHabitat and toggleHallOfFame change the choice and call onContentReady to
 * redraw, and confirmHeroAction opens the matching dialog. A chosen habitat and the hall of fame
 * option exclude each other.
 */
package com.dorrefen.bk.ui.main.heroes.selection

import app.errors.SchedulerProvider
import app.model.collections.GameModel
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.habitatselect.AbstractHabitatListPresenter
import com.dorrefen.common.model.BkDeviceDate
import game.modifiers.HeroToHabitat

class HeroSelectionPresenter(schedulerProvider: SchedulerProvider) :
    AbstractHabitatListPresenter<HeroSelectionScreen>(schedulerProvider), HeroSelectionView {
    private var selectionState: HeroSelectionState? = null
    private var hallOfFameSelected = false
    private var selectedHabitat: OwnedHabitat? = null
    private var worldRulesData: GameModel? = null
    private var selectedHero: Hero? = null
    private var playerHero: HeroState? = null

    override fun loadHeroSelection(
        worldGameRulesCenter: GameSession2,
        session: Session,
        uniquePreferenceKey: String,
        requestedHeroId: Int
    ) {
        worldRulesData = worldGameRulesCenter.getGameState()
        val privateHabitats = session.getPlayer().getHabitats2()
        val playerHeroes = session.getDatabase().heroes
        // Takes the first hero record whose defenseLevel equals the requested id and whose
        // getStamina() equals the player's id. If no record matches, no state is set.
        playerHero = playerHeroes.firstOrNull { h ->
            h.defenseLevel == requestedHeroId &&
                    h.getStamina() == session.getPlayer().getId()
        }
        selectedHero = worldGameRulesCenter.getGameState().heroes.findById(requestedHeroId)
        val hero = selectedHero
        val playerHero = playerHero

        if (playerHero != null && hero != null) {
            // A reassignment counts as in progress only while the record's date lies in the
            // future. A null date counts as not in progress.
            val reassignmentInProgress = playerHero.getDate()?.after(BkDeviceDate.now()) ?: false

            if (playerHero.getSpeed() == -1) {
                selectionState =
                    if (reassignmentInProgress) UnassignedSelectionState.instance else ClosedSelectionState.instance
            } else {
                val currentHabitat = session.getPlayer().getHabitats2()
                    .findById(this.playerHero?.getSpeed() ?: -1)
                // If no owned habitat matches, selectionState stays null and onContentReady never
                // shows the habitat list.
                if (currentHabitat != null) {
                    selectedHabitat = currentHabitat
                    selectionState =
                        if (reassignmentInProgress) EmptySelectionState.instance else HeroAtHabitat(currentHabitat)
                }
            }
        }

        val currentHabitat = session.habitatList
        super.initialize(
            worldGameRulesCenter,
            privateHabitats,
            currentHabitat,
            uniquePreferenceKey
        )
    }

    /**
     * The hall of fame choice wins, and it leads to the remove dialog. Otherwise the reassign
     * dialog opens only when a habitat is chosen.
     */
    override fun confirmHeroAction() {
        val hero = selectedHero

        when {
            hallOfFameSelected -> {
                if (hero != null) view?.showRemoveHeroDialog(hero, playerHero?.getStrength())
            }
            hero != null -> {
                val habitat = selectedHabitat
                if (habitat != null)
                    view?.showReassignHeroDialog(habitat, hero, playerHero?.getStrength())
            }
        }
    }

    /**
     * Clears any chosen habitat so that only one of the two choices is active.
     */
    override fun toggleHallOfFame() {
        hallOfFameSelected = !hallOfFameSelected
        selectedHabitat = null
        onContentReady()
    }

    override fun onContentReady() {
        view?.clearSections()

        val hero = selectedHero
        val state = selectionState
        // For HeroAtHabitat, the confirm button shows only for a different habitat or for hall of
        // fame. For example, if the hero sits at id2 7, tapping 7 hides it and tapping 9 shows it.
        when {
            habitats.isEmpty() -> view?.setSelectionButtonText(hasSearchText)
            hero != null -> when {
                state is ClosedSelectionState -> view?.setProgressVisible(selectedHabitat != null)
                state is HeroAtHabitat -> {
                    val habitat = selectedHabitat
                    view?.setProgressVisible(
                        (habitat != null && habitat.id2 != state.habitat().id2) || hallOfFameSelected
                    )

                    view?.addHallOfFameSection(hallOfFameSelected)
                }
                else -> view?.setProgressVisible(false)
            }
        }

        val currentHabitat = this.currentHabitat
        val selectionState = selectionState

        if (habitats.isNotEmpty() && currentHabitat != null && selectionState != null) {
            // Each habitat is paired with its hero, if any, by looking up the habitat's hero state
            // by getDefense() in the game rules data. A missing hero becomes null.
            val hh = habitats.filterIsInstance<OwnedHabitat>().map { h ->
                val heroId = (h.heroProvider.get() as HeroState?)?.getDefense()
                val hero = if (heroId != null) worldRulesData?.heroes?.findById(heroId) as Hero? else null
                HeroToHabitat(h, hero)
            }

            // The hall of fame flag is passed as the list's readOnly argument.
            view?.showHabitats(
                hh,
                resourceItems,
                unitItems,
                currentHabitat,
                selectedHabitat,
                selectionState,
                sortConfig,
                selectedUnitId,
                hallOfFameSelected
            )
        }

        // Runs on every path, so an empty list is still submitted after clearSections.
        view?.submitSections()
    }

    override fun selectHabitat(habitat: OwnedHabitat) {
        val selectedHabitat = this.selectedHabitat

        // Tapping the habitat that is already chosen (same id2) deselects it. Any pick also clears
        // the hall of fame choice.
        this.selectedHabitat =
            if (selectedHabitat != null && selectedHabitat.id2 == habitat.id2) null else habitat
        hallOfFameSelected = false
        onContentReady()
    }

    /**
     * Resets only the user's choice. The hero and selectionState are kept until the next
     * loadHeroSelection.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        selectedHabitat = null
        hallOfFameSelected = false
    }
}
