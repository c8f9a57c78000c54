/*
 * Extends the RequestResponse extraction: after the inherited fields are read, a nested Data
 * entry, when present, is extracted by its own extractor into a newly created
 * BkServerActivityGiftData. Without a Data key, gift.data keeps its previous value.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerActivityGift$$ModelExtractor`<T : BkServerActivityGift> : `RequestResponse$$ModelExtractor`<T>() {

    override fun extract(gift: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(gift, plist, extractor, context)
        if (plist is NSDictionary) {
            val data = plist.get("Data")
            if (data != null) {
                gift.data = BkServerActivityGiftData()
                `BkServerActivityGiftData$$ModelExtractor`<BkServerActivityGiftData>().extract(gift.data!!, data, extractor, context)
            }
        }
    }
}
