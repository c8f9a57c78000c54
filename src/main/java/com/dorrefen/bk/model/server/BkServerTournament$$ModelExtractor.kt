/*
 * Fills a BkServerTournament's titleLocKey and rank from keys of the same names in a property-list
 * dictionary, giving each read the field's present value. Other input types change nothing.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerTournament$$ModelExtractor`<T : BkServerTournament> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            instance.titleLocKey = extractor.getString(obj, "titleLocKey", instance.titleLocKey)
            instance.rank = extractor.getInt(obj, "rank", instance.rank)
        }
    }
}
