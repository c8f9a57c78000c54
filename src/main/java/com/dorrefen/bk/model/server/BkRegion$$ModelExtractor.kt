/*
 * Fills a BkRegion from a property list: the base-class extractor runs first, then, only when the
 * plist is a dictionary, the two int arrays are read, each getter given the field's current value.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkRegion$$ModelExtractor`<T : BkRegion> : `AbstractModelObject$$ModelExtractor`<T>() {

    override fun extract(region: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(region, plist, extractor, context)
        if (plist is NSDictionary) {
            region.maximumModifiersArray = extractor.getIntArray(plist, "maximumModifiersArray", region.maximumModifiersArray)
            region.adjacentRegions = extractor.getIntArray(plist, "adjacentRegions", region.adjacentRegions)
        }
    }

}
