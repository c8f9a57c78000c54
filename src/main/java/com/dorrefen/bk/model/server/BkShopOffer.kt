/*
 * Abstract base holding the shop-offer fields that its generated extractor fills.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate

import galvodex.Extract

abstract class BkShopOffer {
    @Extract
    var id = -1

    @Extract
    var amount = 0

    @Extract
    var content: String? = null

    /**
     * Starts as true, and that value is passed as the default when the flag is extracted.
     */
    @Extract(name = "isAlreadyPurchased")
    var alreadyPurchased = true

    @Extract
    var purchaseDate: BkDeviceDate? = null
}
