package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

///  The current state a region is in
open class BkRegionInfo {

    /// Region id
    @Extract(name = "regionId")
    var id = -1

    /// ID of the owning ally
    @Extract(name = "owningAlliance")
    var ownerAllianceId = -1

    /// Id of the alliance holding the majority of the region
    @Extract
    var majorityHoldingAlliance = -1

    /// Current state
    @Extract
    var state = -1

    /// Region control items
    @Extract
    var regionControlItemArray: IntArray = intArrayOf()

    /**
     * Starts at 0 rather than -1, unlike the ids above.
     */
    @Extract
    var spawnedHabitatCount: Int = 0

    /// Region buildings
    @Extract
    var regionBuildingArray: IntArray? = null

    /// Specifies whether the region can be conquered or not
    @Extract
    var canBeConquered: Boolean = false

    /// Flag if this region is the capital
    @Extract(name = "isCapital")
    var capital = 0

    /**
     * Starts at 0 until the plist supplies a level.
     */
    @Extract
    var level = 0

    /**
     * Empty, not null, when the plist has no neighbour list.
     */
    @Extract
    var adjacentCountries: IntArray = intArrayOf()

    // Defines the order in which countries are created
    @Extract
    var countryCreationOrder: String = ""

    // Defines the order in which country capitals are created
    @Extract
    var countryCapitalCreationOrder: String = ""

    // The date of the last conquest.
    @Extract
    var lastConquestDate: BkDeviceDate? = null

}
