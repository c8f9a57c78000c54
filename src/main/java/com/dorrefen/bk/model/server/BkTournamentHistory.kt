/*
 * A tournament history entry filled by its generated extractor, with historyType starting at the
 * TYPE_LAST3 string.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate

import galvodex.Extract

class BkTournamentHistory {
    @Extract
    var id = -1

    /**
     * Initialized to the same literal as TYPE_LAST3, so the two must stay equal.
     */
    @Extract
    var historyType: String? = "last3"

    @Extract
    var endDate: BkDeviceDate? = null

    @Extract
    var score: Long = 0

    @Extract
    var titleLocKey: String? = null

    @Extract
    var rank: Int = 0

    @Extract
    var imageKey: String? = null

    companion object {
        const val TYPE_LAST3 = "last3"
    }
}
