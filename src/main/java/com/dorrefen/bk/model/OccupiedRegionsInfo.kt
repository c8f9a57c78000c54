package com.dorrefen.bk.model

import com.dorrefen.common.model.BkDeviceDate

/**
 * Id, type and completion date of an occupied region.
 */
data class OccupiedRegionsInfo(val id: Int, val type: Int, val completionDate: BkDeviceDate?) {

    /**
     * Empty companion, so members can be added as extensions on OccupiedRegionsInfo.Companion.
     */
    companion object {
    }
}
