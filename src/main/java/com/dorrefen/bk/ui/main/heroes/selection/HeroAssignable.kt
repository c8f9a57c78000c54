package com.dorrefen.bk.ui.main.heroes.selection

/**
 * The hero is at no habitat while a reassignment is still running: habitats can't be chosen yet.
 */
object HeroAssignable : HeroSelectionSubstate()
