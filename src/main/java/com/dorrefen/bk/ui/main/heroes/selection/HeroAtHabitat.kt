package com.dorrefen.bk.ui.main.heroes.selection

import com.dorrefen.bk.model.habitat.OwnedHabitat

/**
 * The hero stays at this habitat; another habitat (or the hall of fame) can be chosen.
 */
class HeroAtHabitat(private val habitat: OwnedHabitat) : HeroSelectionState() {
    fun habitat(): OwnedHabitat = habitat
}
