package com.dorrefen.bk.ui.main.heroes.selection

import com.dorrefen.bk.model.habitat.OwnedHabitat

/**
 * The hero is at no habitat and no reassignment is running: any habitat can be chosen.
 */
object HeroUnassigned : HeroSelectionAltSubstate()

/**
 * The hero is at no habitat while a reassignment is still running: habitats can't be chosen yet.
 */
object HeroAssignable : HeroSelectionSubstate()

/**
 * The hero is at a habitat while a reassignment is still running: habitats can't be chosen.
 */
object HeroBlocked : HeroSelectionSubstate()

/**
 * The hero stays at this habitat; another habitat (or the hall of fame) can be chosen.
 */
class HeroAtHabitat(private val habitat: OwnedHabitat) : HeroSelectionState() {
    fun habitat(): OwnedHabitat = habitat
}
