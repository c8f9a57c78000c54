/*
 * Reads a daily reward offer's id, day, claimed flag and content map from a plist dictionary into
 * an existing object.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting daily reward offers.
 */
open class `BkDailyRewardOffer$$ModelExtractor`<T : BkDailyRewardOffer> : IModelExtractor<T> {
    override fun extract(dailyRewardOffer: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            dailyRewardOffer.id = extractor.getInt(plist, "id", dailyRewardOffer.id)
            dailyRewardOffer.day = extractor.getInt(plist, "day", dailyRewardOffer.day)
            dailyRewardOffer.isClaimed = extractor.getBoolean(plist, "isClaimed", dailyRewardOffer.isClaimed)
            // The content is read as string keys to int values, and the current map is passed with
            // the key; it is empty on a new offer.
            dailyRewardOffer.content = extractor.getMapOfStringIntFrom(plist, "content", dailyRewardOffer.content)
        }
    }
}
