package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Upgrade used by buildings located in regions
 */
class BkServerRegionBuildingUpgrade : BkServerBuildingUpgrade() {
    /**
     * Reads the key "regionId" and defaults to -1 when absent.
     */
    @Extract
    var regionId = -1
}
