/*
 * Holds an active tournament's id, title key, reward flag and two device dates. Both dates are
 * marked shouldApplyTimeDelta = false.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

/**
 * Model class for active tournaments.
 */
class BkActiveTournament {

    @Extract(shouldApplyTimeDelta = false) var endDate: BkDeviceDate? = null
    @Extract(shouldApplyTimeDelta = false) var nextEventStartDate: BkDeviceDate? = null
    @Extract var rewardAvailable: Boolean = false
    @Extract var titleLocKey: String? = null
    @Extract var id: Int = -1

}
