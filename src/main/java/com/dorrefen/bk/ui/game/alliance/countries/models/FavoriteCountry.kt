package com.dorrefen.bk.ui.game.alliance.countries.models

/**
 * Pairs a [RegionCountry] with its favorite [Type].
 * @see RegionCountry
 */
class FavoriteCountry(val regionCountry: RegionCountry, val type: Type) {
    /**
     * Marks whether the paired country is one the player captured or any other favorite.
     */
    enum class Type {
        CAPTURED, OTHER
    }
}
