/*
 * Reducer step that adds one player building's r8Amount to the running ruby total for
 * RubyAmountCalculator.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import com.dorrefen.bk.model.server.PlayerBuilding

internal object RubyAmountAccumulator : (Int, PlayerBuilding) -> Int {
    override operator fun invoke(
        rubyAmount: Int,
        playerBuilding: PlayerBuilding
    ): Int = rubyAmount + playerBuilding.r8Amount

}
