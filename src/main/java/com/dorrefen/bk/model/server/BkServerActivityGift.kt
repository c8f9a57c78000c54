package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

/**
 * Helper Class working as a wrapper for the Requests to load the data required to execute the gifts.
 */
class BkServerActivityGift : RequestResponse() {

    /**
     * Read from the "Data" key of the response.
     */
    @JvmField
    @Extract(name = "Data")
    var data: BkServerActivityGiftData? = null

    /**
     * Builds a gift response from a plist in one call.
     */
    companion object {
        /**
         * The context is passed on so that nested dates can be extracted.
         */
        fun fromNSObject(`object`: NSObject, timeProvider: ExtractionContext): BkServerActivityGift {
            // A new object is filled each time, so no earlier state is carried over.
            return GalvoDex.extractFrom(`object`).with(timeProvider).into(BkServerActivityGift())
        }
    }

}
