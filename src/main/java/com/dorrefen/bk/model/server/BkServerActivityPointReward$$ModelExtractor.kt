/*
 * Copies id, activityPointsNeeded, amount, content and entityName from a dictionary plist into a
 * BkServerActivityPointReward, three as ints and two as strings, each getter given the field's
 * current value. Any other plist type leaves the reward unchanged.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerActivityPointReward$$ModelExtractor`<T : BkServerActivityPointReward> : IModelExtractor<T> {

    override fun extract(reward: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            reward.id = extractor.getInt(plist, "id", reward.id)
            reward.activityPointsNeeded = extractor.getInt(plist, "activityPointsNeeded", reward.activityPointsNeeded)
            reward.amount = extractor.getInt(plist, "amount", reward.amount)
            reward.content = extractor.getString(plist, "content", reward.content)
            reward.entityName = extractor.getString(plist, "entityName", reward.entityName)
        }
    }
}
