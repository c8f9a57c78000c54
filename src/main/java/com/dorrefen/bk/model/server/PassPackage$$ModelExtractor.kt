/*
 * Fills a PassPackage's modifierArray from a plist dictionary after the base model fields are
 * read. Other source types get only the base extraction.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `PassPackage$$ModelExtractor`<T : PassPackage> : `AbstractModelObject$$ModelExtractor`<T>() {
    override fun extract(pp: T, source: NSObject?, extractor: INSExtractor, context: ExtractionContext) {
        // Base fields are read before the type check, so a non-dictionary source still passes
        // through the parent extractor.
        super.extract(pp, source, extractor, context)
        if (source !is NSDictionary) {
            return
        }
        val objectDictionary = source as NSDictionary
        // The current array is passed as the fallback value for the "modifierArray" key.
        pp.modifierArray = extractor.getIntArray(objectDictionary, "modifierArray", pp.modifierArray)
    }
}
