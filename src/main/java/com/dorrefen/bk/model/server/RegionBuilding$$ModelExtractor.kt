/*
 * Fills a RegionBuilding's modifierArray from a plist dictionary after the upgradable-building
 * base fields are read.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.`AbstractUpgradableBuildingModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `RegionBuilding$$ModelExtractor`<T : RegionBuilding> : `AbstractUpgradableBuildingModelObject$$ModelExtractor`<T>() {
    /**
     * The extraction context may be null here, and it is passed on unchanged to the parent.
     */
    override fun extract(building: T, source: NSObject?, extractor: INSExtractor, context: ExtractionContext?) {
        super.extract(building, source, extractor, context)

        if (source !is NSDictionary) {
            return
        }
        val objectDictionary = source as NSDictionary
        // The current array is passed as the fallback value for the "modifierArray" key.
        building.modifierArray = extractor.getIntArray(objectDictionary, "modifierArray", building.modifierArray)
    }
}
