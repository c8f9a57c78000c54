/*
 * Copies eight keys from a dictionary plist into a BkRegionControlItem, one field per key, passing
 * each field's current value to the INSExtractor getter. A plist that is not an NSDictionary
 * leaves the item unchanged. It extends no other extractor, so no inherited fields are read.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkRegionControlItem$$ModelExtractor`<T : BkRegionControlItem> : IModelExtractor<T> {

    override fun extract(item: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            item.allianceId = extractor.getInt(plist, "allianceId", item.allianceId)
            item.id = extractor.getInt(plist, "id", item.id)
            item.habitatCount = extractor.getInt(plist, "habitatCount", item.habitatCount)
            item.regionId = extractor.getInt(plist, "regionId", item.regionId)
            item.type = extractor.getInt(plist, "type", item.type)
            item.percentage = extractor.getInt(plist, "percentage", item.percentage)
            item.playerId = extractor.getInt(plist, "playerId", item.playerId)
            item.playerNick = extractor.getString(plist, "playerNick", item.playerNick)
        }
    }

}
