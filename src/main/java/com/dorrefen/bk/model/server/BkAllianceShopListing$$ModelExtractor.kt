/*
 * Copies the expirationTime entry of a dictionary plist into a BkAllianceShopListing as a device
 * date, read with the supplied extraction context; any other plist kind leaves the target
 * untouched.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * [galvodex.internal.IModelExtractor] extractor for [BkAllianceShopListing].
 */
class `BkAllianceShopListing$$ModelExtractor`<T : BkAllianceShopListing> : IModelExtractor<T> {
    override fun extract(
        target: T,
        plist: NSObject,
        extractor: INSExtractor,
        timeProvider: ExtractionContext
    ) {
        if (plist is NSDictionary) {
            val dict = plist
            // The field's current value is passed as the fallback argument to getDeviceDate.
            target.expirationTime = extractor.getDeviceDate(
                dict,
                "expirationTime",
                target.expirationTime,
                timeProvider
            )
        }
    }
}
