/*
 * Fills a BkServerRegion's id and name from keys of the same names, passing each field's present
 * value beside its key. A non-dictionary input leaves the region unchanged.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerRegion$$ModelExtractor`<T : BkServerRegion> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            instance.id = extractor.getInt(obj, "id", instance.id)
            instance.name = extractor.getString(obj, "name", instance.name)
        }
    }
}
