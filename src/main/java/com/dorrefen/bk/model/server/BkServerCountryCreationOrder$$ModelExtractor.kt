/*
 * Reads a country creation order. After the BkServerOrder fields, a dictionary input supplies the
 * "name" string and the "regionInfoArray" int array. Each read gets the field's current value as
 * its fallback.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

/**
 * Model extractor for [com.dorrefen.bk.model.server.BkServerCountryCreationOrder].
 */
open class `BkServerCountryCreationOrder$$ModelExtractor`<T : BkServerCountryCreationOrder> : `BkServerOrder$$ModelExtractor`<T>() {
    override fun extract(`object`: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(`object`, objectData, extractor, timeProvider)
        if (objectData is NSDictionary) {
            val obj = objectData as NSDictionary?
            `object`.name = extractor.getString(obj, "name", `object`.name)
            // The current array, empty by default, is the fallback passed to getIntArray.
            `object`.regionInfoArray = extractor.getIntArray(obj, "regionInfoArray", `object`.regionInfoArray)
        }
    }
}
