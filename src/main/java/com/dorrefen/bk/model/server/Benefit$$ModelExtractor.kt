/*
 * Fills a Benefit, or a subclass, from a plist. The upgradable-building base extractor runs first,
 * then the benefit's own modifier and effect integers are read from a dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.`AbstractUpgradableBuildingModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

/**
 * Model class for extracting benefits from a plist dictionary.
 */
open class `Benefit$$ModelExtractor`<T : Benefit> : `AbstractUpgradableBuildingModelObject$$ModelExtractor`<T>() {
    override fun extract(obj: T, plist: NSObject?, extractor: INSExtractor, context: ExtractionContext?) {
        super.extract(obj, plist, extractor, context)
        // A null or non-dictionary plist skips these reads and leaves both fields as they were.
        if (plist is NSDictionary) {
            obj.modifier = extractor.getInt(plist, "modifier", obj.modifier)
            obj.effect = extractor.getInt(plist, "effect", obj.effect)
        }
    }
}
