/*
 * Defines the alliance shop response model and its entry point. parse hands a plist and the given
 * ExtractionContext to GalvoDex and returns a newly built response. The @Extract names match the
 * keys the extractor classes read.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

/**
 * Contains data about alliance shop.
 */
class BkServerAllianceShopResponse : RequestResponse() {

    @Extract(name = "Data")
    lateinit var data: BkServerAllianceShopData

    class BkServerAllianceShopData {
        @Extract(name = "AllianceShopListing")
        @JvmField
        var allianceShopListing = emptyArray<BkShopListing>()
        @Extract(name = "AllianceShopOffer")
        @JvmField
        var allianceShopOfferArray = emptyArray<BkAllianceShopOffer>()
        @Extract(name = "AllianceShopPurchasedOffer")
        @JvmField
        var allianceShopPurchasedOffer = emptyArray<BkAllianceShopOffer>()
    }

    companion object {
        fun parse(objectData: NSObject, timeProvider: ExtractionContext): BkServerAllianceShopResponse {
            // Each call builds a new response, and no instance is reused between parses.
            return GalvoDex.extractFrom(objectData).with(timeProvider).into(BkServerAllianceShopResponse())
        }
    }
}
