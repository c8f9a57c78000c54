/*
 * Fills a BkRegionInfo from a dictionary plist. Three plist keys differ from the property names:
 * owningAlliance feeds ownerAllianceId, regionId feeds id and isCapital feeds capital, matching
 * the names in the model's annotations. Only lastConquestDate needs the ExtractionContext, which
 * getDeviceDate receives along with the key.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkRegionInfo$$ModelExtractor`<T : BkRegionInfo> : IModelExtractor<T> {

    override fun extract(info: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            // regionControlItemArray is read as plain ints, not as BkRegionControlItem objects.
            info.regionControlItemArray = extractor.getIntArray(plist, "regionControlItemArray", info.regionControlItemArray)
            info.spawnedHabitatCount = extractor.getInt(plist, "spawnedHabitatCount", info.spawnedHabitatCount)
            info.ownerAllianceId = extractor.getInt(plist, "owningAlliance", info.ownerAllianceId)
            info.majorityHoldingAlliance = extractor.getInt(plist, "majorityHoldingAlliance", info.majorityHoldingAlliance)
            info.state = extractor.getInt(plist, "state", info.state)
            info.id = extractor.getInt(plist, "regionId", info.id)
            // regionBuildingArray is nullable, so null may be passed as its current value.
            info.regionBuildingArray = extractor.getIntArray(plist, "regionBuildingArray", info.regionBuildingArray)

            // Status relevant data
            info.canBeConquered = extractor.getBoolean(plist, "canBeConquered", info.canBeConquered)
            info.level = extractor.getInt(plist, "level", info.level)
            // isCapital is read as an Int into capital, not as a Boolean, while canBeConquered
            // above uses getBoolean.
            info.capital = extractor.getInt(plist, "isCapital", info.capital)
            info.adjacentCountries = extractor.getIntArray(plist, "adjacentCountries", info.adjacentCountries)
            info.countryCreationOrder = extractor.getString(plist, "countryCreationOrder", info.countryCreationOrder)
            info.countryCapitalCreationOrder = extractor.getString(plist, "countryCapitalCreationOrder", info.countryCapitalCreationOrder)
            info.lastConquestDate = extractor.getDeviceDate(plist, "lastConquestDate", info.lastConquestDate, context)
        }
    }

}
