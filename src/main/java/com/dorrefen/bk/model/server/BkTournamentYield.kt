/*
 * A tournament yield model holding reward maps keyed by string and an eligible rank range.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkTournamentYield {
    @Extract
    var id = -1

    @Extract
    var allianceRewards: Map<String, Int>? = null

    @Extract
    var playerRewards: Map<String, Int>? = null

    /**
     * Both rank bounds start at -1 until they are extracted.
     */
    @Extract
    var minEligibleRank = -1

    @Extract
    var maxEligibleRank = -1
}
