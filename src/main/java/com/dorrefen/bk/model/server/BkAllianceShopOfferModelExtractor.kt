/*
 * Extends the shop offer extractor. The shared offer fields are filled first, then medalPrice is
 * read when the plist is a dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkAllianceShopOffer$$ModelExtractor`<T : BkAllianceShopOffer> : `BkShopOffer$$ModelExtractor`<T>() {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(obj, plist, extractor, context)
        if (plist is NSDictionary) {
            obj.medalPrice = extractor.getInt(plist, "medalPrice", obj.medalPrice)
        }
    }
}
