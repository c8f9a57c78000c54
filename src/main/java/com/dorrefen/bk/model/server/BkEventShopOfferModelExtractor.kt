/*
 * Extends the shop offer extractor. The base offer fields are filled first, then price is read
 * only from a dictionary plist.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkEventShopOffer$$ModelExtractor`<T : BkEventShopOffer> : `BkShopOffer$$ModelExtractor`<T>() {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(obj, plist, extractor, context)
        if (plist is NSDictionary) {
            obj.price = extractor.getInt(plist, "price", obj.price)
        }
    }
}
