/*
 * Extends the BkServerOrder extraction with regionInfo. The parent extractor runs first, then
 * regionInfo is read as an int from a dictionary input, with its current value passed as the
 * default.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerCountryCapitalCreationOrder$$ModelExtractor`<T : BkServerCountryCapitalCreationOrder> : `BkServerOrder$$ModelExtractor`<T>() {
    override fun extract(`object`: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(`object`, objectData, extractor, timeProvider)
        if (objectData is NSDictionary) {
            `object`.regionInfo = extractor.getInt(objectData as NSDictionary?, "regionInfo", `object`.regionInfo)
        }
    }
}
