/*
 * Reads an active tournament's id, end date, title key, reward flag and next event start date from
 * a plist dictionary into an existing object.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting active tournaments.
 */
open class `BkActiveTournament$$ModelExtractor`<T : BkActiveTournament> : IModelExtractor<T> {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            obj.id = extractor.getInt(plist, "id", obj.id)
            // Both dates are read without passing the extraction context, unlike the daily reward
            // list item's date.
            obj.endDate = extractor.getDeviceDate(plist, "endDate", obj.endDate)
            obj.titleLocKey = extractor.getString(plist, "titleLocKey", obj.titleLocKey)
            obj.rewardAvailable = extractor.getBoolean(plist, "rewardAvailable", obj.rewardAvailable)
            obj.nextEventStartDate = extractor.getDeviceDate(plist, "nextEventStartDate", obj.nextEventStartDate)
        }
    }
}
