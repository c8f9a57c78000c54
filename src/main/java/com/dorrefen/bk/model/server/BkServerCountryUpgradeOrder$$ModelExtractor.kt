/*
 * Reads a country upgrade order: the BkServerOrder fields first, then the int fields "countryId"
 * and "regionInfoId" from a dictionary input. Each read passes the field's current value, -1 by
 * default, as the fallback. Other input types get only the parent's extraction.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerCountryUpgradeOrder$$ModelExtractor`<T : BkServerCountryUpgradeOrder> : `BkServerOrder$$ModelExtractor`<T>() {

    override fun extract(`object`: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(`object`, objectData, extractor, timeProvider)
        if (objectData is NSDictionary) {
            val obj = objectData as NSDictionary?
            `object`.countryId = extractor.getInt(obj, "countryId", `object`.countryId)
            `object`.regionInfoId = extractor.getInt(obj, "regionInfoId", `object`.regionInfoId)
        }
    }
}
