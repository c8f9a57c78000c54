/*
 * Builds the DepositInfo that AllianceDepositsPresenter shows: the ruby total summed earlier and
 * the player's gold, read when the mapper runs, become Resource objects under ids 8 and 7, and the
 * alliance resource map passes through unchanged.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.Resource

internal class UpdateViewResourceMapper(
    private val rubyAmount: Int,
    private val session: Session
) : (HabitatResourceMap) -> AllianceDepositsPresenter.DepositInfo {
    override operator fun invoke(
        allianceResourcesList: HabitatResourceMap
    ): AllianceDepositsPresenter.DepositInfo {

        val goldAsResource = Resource()
        val rubyAsResource = Resource()
        rubyAsResource.init(8, rubyAmount, Int.MAX_VALUE, 0)
        goldAsResource.init(7, session.player.gold, Int.MAX_VALUE, 0)

        return AllianceDepositsPresenter.DepositInfo(rubyAsResource, goldAsResource, allianceResourcesList)
    }
}
