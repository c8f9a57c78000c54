package com.dorrefen.bk.ui.main.heroes.selection

/**
 * This branch of the sealed hierarchy is only extended in this package.
 */
sealed class HeroSelectionAltSubstate : HeroSelectionState()
