package com.dorrefen.bk.ui.main.heroes.selection

/**
 * Assignment state of the hero being selected for a habitat.
 */
sealed class HeroSelectionState
