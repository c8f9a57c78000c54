package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Model representing yield for an alliance tournament event.
 */
class BkAllianceTournamentYield {
    /**
     * ID of the event for which this yield is.
     */
    @Extract
    var id: Int = -1

    /**
     * Rewards for players.
     */
    @Extract
    var playerRewards: Map<String, Int>? = null

    /**
     * Rewards for the alliance.
     */
    @Extract
    var allianceRewards: Map<String, Int>? = null

    /**
     * Min/max rank eligible for this reward.
     */
    @Extract
    var minEligibleRank: Int = -1

    /**
     * With minEligibleRank this bounds the rank range; both stay -1 when the server omits them.
     */
    @Extract
    var maxEligibleRank: Int = -1
}
