/*
 * Copies the id and benefit integers of an active country benefit out of a plist dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * A simple model extractor for [BkActiveCountryBenefit]
 * @see BkActiveCountryBenefit
 */
open class `BkActiveCountryBenefit$$ModelExtractor`<T : BkActiveCountryBenefit> : IModelExtractor<T> {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor,
                         context: ExtractionContext) {
        // Any other plist type is ignored, so the object keeps its current values, such as a fresh
        // object's id 0 and benefit -1.
        if (plist is NSDictionary) {
            obj.id = extractor.getInt(plist, "id", obj.id)
            obj.benefit = extractor.getInt(plist, "benefit", obj.benefit)
        }

    }
}
