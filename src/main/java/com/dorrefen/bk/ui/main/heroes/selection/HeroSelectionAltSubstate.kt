package com.dorrefen.bk.ui.main.heroes.selection

/**
 * This branch of the sealed hierarchy is only extended in this package.
 */
abstract class HeroSelectionAltSubstate() : HeroSelectionState() {
    // the Java singletons of this package pass null here
    constructor(@Suppress("UNUSED_PARAMETER") marker: Any?) : this()
}
