package com.dorrefen.bk.ui.main.heroes.selection

/**
 * The hero is at a habitat while a reassignment is still running: habitats can't be chosen.
 */
object HeroBlocked : HeroSelectionSubstate()
