/*
 * Copies an alliance modifier's ids and expiration date from a plist dictionary onto an existing
 * BkServerAllianceModifier. Each read passes the field's current value to the extractor as the
 * fallback, and input that is not an NSDictionary changes nothing.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerAllianceModifier$$ModelExtractor`<T : BkServerAllianceModifier> : IModelExtractor<T> {
    override fun extract(modifier: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        if (objectData is NSDictionary) {
            modifier.modifierId = extractor.getInt(objectData, "modifierID", modifier.modifierId)
            modifier.id = extractor.getInt(objectData, "id", modifier.id)
            // Of the three reads, only the date read also takes the ExtractionContext.
            modifier.expirationDate = extractor.getDeviceDate(objectData, "expirationDate", modifier.expirationDate, timeProvider)
        }
    }
}
