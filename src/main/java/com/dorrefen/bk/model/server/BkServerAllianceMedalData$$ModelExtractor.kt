/*
 * Extends the upgradable-building extraction with five medal fields, read from a dictionary plist
 * after the superclass step has run.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.`AbstractUpgradableBuildingModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerAllianceMedalData$$ModelExtractor`<T : BkServerAllianceMedalData> : `AbstractUpgradableBuildingModelObject$$ModelExtractor`<T>() {

    /**
     * plist and context are nullable here. A null plist fails the NSDictionary check, so only the
     * superclass step runs for it.
     */
    override fun extract(data: T, plist: NSObject?, extractor: INSExtractor, context: ExtractionContext?) {
        super.extract(data, plist, extractor, context)
        if (plist is NSDictionary) {
            // The id is read as a string, as toPlist writes it back.
            data.allianceMedalId = extractor.getString(plist, "id", data.allianceMedalId)
            // The three int fields start at -1 in the model, and that value is handed to each
            // getter.
            data.value = extractor.getInt(plist, "value", data.value)
            data.medalCount = extractor.getInt(plist, "medalCount", data.medalCount)
            data.resourceId = extractor.getInt(plist, "resourceId", data.resourceId)
            data.key = extractor.getString(plist, "key", data.key)
        }
    }
}
