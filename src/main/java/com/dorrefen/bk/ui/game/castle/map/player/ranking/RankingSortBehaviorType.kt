package com.dorrefen.bk.ui.game.castle.map.player.ranking

/**
 * Specifies how the ranking should be sorted, either by missing points or required points.
 */
enum class RankingSortBehaviorType {
    /**
     * The presenter starts with REQUIRED_POINTS.
     */
    REQUIRED_POINTS, MISSING_POINTS
}
