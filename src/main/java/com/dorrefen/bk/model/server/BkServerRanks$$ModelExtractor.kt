/*
 * Fills BkServerRanks by passing the whole dictionary, with no key, to the nested-map reader. A
 * dictionary input replaces rank; any other input leaves it unchanged.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerRanks$$ModelExtractor`<T : BkServerRanks> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            instance.rank = extractor.getMapOfStringMapStringInteger(obj)
        }
    }
}
