package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.bk.model.habitat.PublicHabitat

/**
 * Lord stays in one of the player's own habitats.
 *
 * @property habitat the habitat the lord is in
 */
data class HabitatStatus(val habitat: PublicHabitat) : LordStatus() {
    fun location(): PublicHabitat = habitat
}
