package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate

import galvodex.Extract

/**
 * Model representing a shop listing for alliances.
 */
class BkAllianceShopListing {
    /**
     * Date, when this listing expires.
     */
    @Extract
    var expirationTime: BkDeviceDate? = null
}
