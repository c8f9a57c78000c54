package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.bk.model.habitat.PublicHabitat

/**
 * Lord is stationed in a habitat that is not one of the player's own.
 *
 * @property habitat the habitat the lord is in
 */
data class GarrisonStatus(val habitat: PublicHabitat) : LordStatus() {
    fun location(): PublicHabitat = habitat
}
