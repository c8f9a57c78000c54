package com.dorrefen.bk.ui.main.heroes.selection

/**
 * The hero is at no habitat and no reassignment is running: any habitat can be chosen.
 */
object HeroUnassigned : HeroSelectionAltSubstate()
