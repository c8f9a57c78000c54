/*
 * Fills a BkServerRegionBuildingUpgrade. The building-upgrade extractor runs first on any input.
 * Then, only for a dictionary, regionId is read under its own key.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerRegionBuildingUpgrade$$ModelExtractor`<T : BkServerRegionBuildingUpgrade> :
        `BkServerBuildingUpgrade$$ModelExtractor`<T>() {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(instance, obj, extractor, context)
        if (obj is NSDictionary) {
            instance.regionId = extractor.getInt(obj, "regionId", instance.regionId)
        }
    }
}
