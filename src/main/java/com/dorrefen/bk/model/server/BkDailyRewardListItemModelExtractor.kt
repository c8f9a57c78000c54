/*
 * Populates a daily reward list item with its id, next claim date and offer id array from a plist
 * dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting daily reward list items.
 */
open class `BkDailyRewardListItem$$ModelExtractor`<T : BkDailyRewardListItem> : IModelExtractor<T> {

    override fun extract(dailyRewardListItem: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            dailyRewardListItem.id = extractor.getInt(plist, "id", dailyRewardListItem.id)
            // Only this date read passes the extraction context through to getDeviceDate.
            dailyRewardListItem.nextClaimDate = extractor.getDeviceDate(plist, "nextClaimDate", dailyRewardListItem.nextClaimDate, context)
            // The current array is handed in with the key, so a fresh item supplies an empty
            // array.
            dailyRewardListItem.dailyRewardOfferArray = extractor.getIntArray(plist, "dailyRewardOfferArray", dailyRewardListItem.dailyRewardOfferArray)
        }
    }
}
