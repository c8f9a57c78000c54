/*
 * Fills a BkServerAllianceShopResponse from a plist. The base RequestResponse fields are read
 * first. If the dictionary has a "Data" entry, it then goes into a new BkServerAllianceShopData
 * through that type's own extractor.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerAllianceShopResponse$$ModelExtractor`<T : BkServerAllianceShopResponse> : `RequestResponse$$ModelExtractor`<T>() {
    override fun extract(allianceShopResponse: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(allianceShopResponse, objectData, extractor, timeProvider)
        if (objectData is NSDictionary) {
            val data = objectData["Data"]
            if (data != null) {
                // Because data is lateinit, it must be assigned here before the nested extractor
                // writes into it; with no "Data" key it stays unset and reading it throws.
                allianceShopResponse.data = BkServerAllianceShopResponse.BkServerAllianceShopData()
                `BkServerAllianceShopResponse$BkServerAllianceShopData$$ModelExtractor`<BkServerAllianceShopResponse.BkServerAllianceShopData>().extract(allianceShopResponse.data, data, extractor, timeProvider)
            }
        }
    }
}
