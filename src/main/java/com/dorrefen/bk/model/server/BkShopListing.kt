/*
 * A shop listing's id and two device dates, filled by its generated extractor.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate

import galvodex.Extract

class BkShopListing {
    @Extract
    var id = -1

    /**
     * Read without the ExtractionContext, unlike shopExpansionEndTime.
     */
    @Extract(shouldApplyTimeDelta = false)
    var expirationTime: BkDeviceDate? = null

    @Extract
    var shopExpansionEndTime: BkDeviceDate? = null
}
