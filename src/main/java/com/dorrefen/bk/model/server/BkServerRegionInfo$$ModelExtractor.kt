/*
 * Fills a BkServerRegionInfo by first running the inherited RequestResponse extractor. Then, for a
 * dictionary plist, it builds a BkServerRegionInfoData from the "Data" entry with that class's own
 * model extractor.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext

import galvodex.internal.INSExtractor

/**
 * [galvodex.internal.IModelExtractor] extractor for [BkServerRegionInfo].
 */
class `BkServerRegionInfo$$ModelExtractor`<T : BkServerRegionInfo> :
    `RequestResponse$$ModelExtractor`<T>() {

    override fun extract(
        target: T,
        plist: NSObject,
        extractor: INSExtractor,
        timeProvider: ExtractionContext
    ) {
        // The parent extractor gets the plist before the dictionary check, so it sees every plist
        // kind.
        super.extract(target, plist, extractor, timeProvider)
        if (plist is NSDictionary) {
            val dict = plist
            dict.get("Data")?.let {
                // A new data object is created only when the "Data" key exists.
                target.data = BkServerRegionInfoData()
                `BkServerRegionInfoData$$ModelExtractor`<BkServerRegionInfoData>().extract(
                    target.data!!,
                    it,
                    extractor,
                    timeProvider)
            }
        }
    }
}
