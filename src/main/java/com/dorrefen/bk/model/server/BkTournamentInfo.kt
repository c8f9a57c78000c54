/*
 * A tournament info model filled by its generated extractor, except for deviceDate.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate

import galvodex.Extract

class BkTournamentInfo {
    @Extract
    var id = -1

    @Extract
    var rewardAvailable = false

    @JvmField
    @Extract
    var clientInfo: BkServerTrackableEventClientInfo? = null

    @Extract
    var ownScore = 0

    @Extract
    var ownRank = 0

    @Extract(shouldApplyTimeDelta = false)
    var startDate: BkDeviceDate? = null

    @Extract(shouldApplyTimeDelta = false)
    var endDate: BkDeviceDate? = null

    var deviceDate: BkDeviceDate? = null
}
