package com.dorrefen.bk.ui.game.regions.map.canvas.normal

data class WallResourceName(var base: String = "", var isNight: Boolean = false) {

    // Computed once on first access; later changes to base or isNight are not reflected.
    private val nameLazy: String by lazy { base + if (isNight) "_n" else "" }

    val name: String
        get() = nameLazy

    fun duplicate(): WallResourceName {
        // copy() takes only base and isNight, so the copy computes its own name on first access
        // from the current values.
        return copy()
    }
}
