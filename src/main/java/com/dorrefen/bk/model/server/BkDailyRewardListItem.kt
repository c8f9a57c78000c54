package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

/**
 * Model class for items in the daily reward list.
 */
class BkDailyRewardListItem {
    /**
     * The offer array starts empty rather than null, so callers can iterate it without a check.
     */
    @Extract var nextClaimDate: BkDeviceDate? = null
    @Extract var id: Int = -1
    @Extract @JvmField var dailyRewardOfferArray: IntArray = intArrayOf()
}
