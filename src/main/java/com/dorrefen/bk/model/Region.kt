package com.dorrefen.bk.model

import com.dorrefen.common.model.BkDeviceDate
import regions.RegionInfoState

/**
 * A region as the region lists show and sort it.
 */
interface Region {
    var regionInfo: RegionInfoState?
    val regionName: String?
    val id: Int

    /**
     * The relation of the owning alliance toward the player.
     */
    val count: Int

    /**
     * The date of the last conquest.
     */
    val date: BkDeviceDate?

    /**
     * The habitat percentage of the selected control, -1 without region info.
     */
    val slot: Int

    /**
     * The owning alliance's name, or the no-owner text.
     */
    val displayName: String
}
