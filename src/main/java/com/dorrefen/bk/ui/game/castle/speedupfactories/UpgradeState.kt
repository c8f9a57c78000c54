/*
 * The two states a speedup factory can receive through setState.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories

enum class UpgradeState {
    SPEED_UP,
    COMPLETE
}
