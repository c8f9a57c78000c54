/*
 * Holds the three arrays filled by its model extractor; each name given to @Extract is the plist
 * key that extractor reads.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerRegionInfoData {
    @Extract(name = "Alliance")
    @JvmField
    var allianceArray: Array<BkServerAlliance>? = null

    @Extract(name = "RegionControlItem")
    @JvmField
    var regionControlArray: Array<BkRegionControlItem>? = null

    @Extract(name = "RegionInfo")
    @JvmField
    var regionInfo: Array<BkRegionInfo>? = null
}
