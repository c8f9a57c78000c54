package com.dorrefen.bk.ui.game.castle.speedupfactories

/**
 * Unit and knowledge factories extend this; building factories implement SpeedupFactory directly
 * with their own setState.
 */
abstract class AbstractSpeedUpFactory : SpeedupFactory {

    // State changes are ignored by default.
    override fun setState(upgradeState: UpgradeState) {
    }
}
