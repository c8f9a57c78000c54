/*
 * Pairs a region view model with a category: pending, captured or other.
 */
package com.dorrefen.bk.ui.game.alliance.regions.models

import regions.RegionViewModel

class FavoriteRegionModel(
    val region: RegionViewModel,
    val type: Type,
) {
    enum class Type {
        PENDING,
        CAPTURED,
        OTHER,
    }
}
