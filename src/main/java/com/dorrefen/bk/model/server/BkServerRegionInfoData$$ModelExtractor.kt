/*
 * Turns the RegionInfo, RegionControlItem and Alliance arrays of a dictionary plist into Kotlin
 * arrays of BkRegionInfo, BkRegionControlItem and BkServerAlliance. Each present key gets the same
 * treatment. The NSArray is read, and a target array of equal length is filled with fresh objects.
 * One reused model extractor then fills each object from the plist element at the same index. The
 * three keys are independent, so their order does not matter, and an absent key leaves its field
 * as it was.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * [galvodex.internal.IModelExtractor] extractor for [BkServerRegionInfoData].
 */
class `BkServerRegionInfoData$$ModelExtractor`<T : BkServerRegionInfoData>
    : IModelExtractor<T> {
    override fun extract(
        target: T,
        plist: NSObject,
        extractor: INSExtractor,
        timeProvider: ExtractionContext
    ) {
        if (plist is NSDictionary) {
            val dict = plist
            dict.get("RegionInfo")?.let { regionInfo ->
                val array: NSArray = regionInfo as NSArray
                val regionInfos = array.getArray()
                val extractorForRegionInfo = `BkRegionInfo$$ModelExtractor`<BkRegionInfo>()
                // The array is sized from the plist count: three plist entries give three new
                // BkRegionInfo objects, with entry i filling element i. An empty plist array
                // yields an empty Kotlin array rather than null.
                target.regionInfo = Array(array.count()) { BkRegionInfo() }
                var i = 0
                while (i < regionInfos.size) {
                    extractorForRegionInfo.extract(
                        target.regionInfo!![i],
                        regionInfos[i],
                        extractor,
                        timeProvider
                    )
                    i++
                }
            }
            // Same pattern as RegionInfo, writing into regionControlArray.
            dict.get("RegionControlItem")?.let { regionControlItem ->
                val array: NSArray = regionControlItem as NSArray
                val regionControlItems = array.getArray()
                val extractorForRegionControlInfo =
                    `BkRegionControlItem$$ModelExtractor`<BkRegionControlItem>()
                target.regionControlArray = Array(array.count()) { BkRegionControlItem() }
                var i = 0
                while (i < regionControlItems.size) {
                    extractorForRegionControlInfo.extract(
                            target.regionControlArray!![i],
                            regionControlItems[i],
                            extractor,
                            timeProvider
                    )
                    i++
                }
            }
            // Same pattern again, writing into allianceArray.
            dict.get("Alliance")?.let { alliance ->
                val array: NSArray = alliance as NSArray
                val alliances = array.getArray()
                val extractorForAlliance = `BkServerAlliance$$ModelExtractor`<BkServerAlliance>()
                target.allianceArray = Array(array.count()) { BkServerAlliance() }
                var i = 0
                while (i < alliances.size) {
                    extractorForAlliance.extract(
                        target.allianceArray!![i],
                        alliances[i],
                        extractor,
                        timeProvider
                    )
                    i++
                }
            }
        }
    }
}
