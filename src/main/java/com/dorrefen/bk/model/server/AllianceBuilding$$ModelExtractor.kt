/*
 * Fills an AllianceBuilding's storage fields from a plist dictionary after the upgradable-building
 * parent extractor has run. It passes each current value to the parser as the fallback.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.`AbstractUpgradableBuildingModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

/**
 * Extracts an [AllianceBuilding] object.
 */
open class `AllianceBuilding$$ModelExtractor`<T : AllianceBuilding> : `AbstractUpgradableBuildingModelObject$$ModelExtractor`<T>() {
    override fun extract(instance: T, item: NSObject?, parser: INSExtractor, context: ExtractionContext?) {
        super.extract(instance, item, parser, context)

        // A null or non-dictionary item leaves the storage fields as they are.
        if (item is NSDictionary) {
            instance.storeAmount = parser.getInt(item, "storeAmount", instance.storeAmount)
            // Both storage fields are nullable on the model, so a null current value is handed
            // over as the default.
            instance.storeResourceDictionary = parser.getSparseIntArray(item, "storeResourceDictionary", instance.storeResourceDictionary)
            instance.storeResourceArray = parser.getIntArray(item, "storeResourceArray", instance.storeResourceArray)
        }
    }
}
