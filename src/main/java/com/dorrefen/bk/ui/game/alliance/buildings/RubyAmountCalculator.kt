/*
 * Sums r8Amount over a list of player buildings starting from zero, so an empty list yields a
 * total of 0.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import com.dorrefen.bk.model.server.PlayerBuilding
import io.reactivex.Observable
import io.reactivex.SingleSource

internal object RubyAmountCalculator : (List<PlayerBuilding>) -> SingleSource<Int> {

    override operator fun invoke(
        it: List<PlayerBuilding>
    ): SingleSource<Int> {
        return Observable.fromIterable(it).reduce(0, RubyAmountAccumulator)
    }
}
