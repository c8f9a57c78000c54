/*
 * Reads a PlayerSubscription's four fields from a plist dictionary, passing each field's current
 * value as its fallback. Unlike the other extractors, it has no parent extraction step.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `PlayerSubscription$$ModelExtractor`<T : PlayerSubscription> : IModelExtractor<T> {
    override fun extract(subscription: T, source: NSObject?, extractor: INSExtractor, context: ExtractionContext) {
        if (source !is NSDictionary) {
            return
        }
        val objectDictionary = source as com.dd.plist.NSDictionary
        subscription.id = extractor.getInt(objectDictionary, "id", subscription.id)
        subscription.entityName = extractor.getString(objectDictionary, "entityName", subscription.entityName)
        // The date is read through the extraction context, which the other fields do not need.
        subscription.expirationDate = extractor.getDeviceDate(objectDictionary, "expirationDate", subscription.expirationDate, context)
        subscription.subscriptionIdentifier = extractor.getString(objectDictionary, "subscriptionIdentifier", subscription.subscriptionIdentifier)
    }
}
