package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate

import galvodex.Extract

/**
 * Server model for an alliance tournament event, filled by its generated extractor.
 */
class BkAllianceTournamentInfo {
    @Extract
    @JvmField
    var clientInfo: BkServerTrackableEventClientInfo? = null

    /**
     * Start date/time.
     */
    @Extract
    var startDate: BkDeviceDate? = null

    /**
     * End date/time.
     */
    @Extract
    var endDate: BkDeviceDate? = null

    /**
     * Stays -1 until the server sends an id.
     */
    @Extract
    var id: Int = -1

    /**
     * Whether a reward is available.
     */
    @Extract
    var rewardAvailable: Boolean = false

    /**
     * What is alliance's score.
     */
    @Extract
    var ownScore: Int = 0

    /**
     * What is alliance's rank.
     */
    @Extract
    var ownRank: Int = 0

    /**
     * Not marked for extraction, so the extractor never writes it; it is only set by other code.
     */
    var referenceDate: BkDeviceDate? = null
}
