/*
 * Lists three menu action constants for copying alliance, player and habitat links.
 */
package com.dorrefen.bk.ui.game.castle.map

enum class MenuActions {
    COPY_ALLIANCE_LINK,
    COPY_PLAYER_LINK,
    COPY_HABITAT_LINK,
}
