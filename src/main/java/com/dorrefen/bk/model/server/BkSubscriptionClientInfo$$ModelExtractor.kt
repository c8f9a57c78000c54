/*
 * Fills the nested subscriptionInfo entry of a dictionary node. It creates a new BkSubscription,
 * attaches it to bkObject and hands it to the BkSubscription extractor. If the key is absent,
 * subscriptionInfo keeps its previous value, and nodes that are not dictionaries are skipped.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkSubscriptionClientInfo$$ModelExtractor`<T : BkSubscriptionClientInfo> :
    IModelExtractor<T> {

    override fun extract(
        bkObject: T,
        node: NSObject,
        extractor: INSExtractor,
        ctx: ExtractionContext
    ) {
        if (node is NSDictionary) {
            node["subscriptionInfo"]?.let {
                // A fresh object replaces any earlier subscriptionInfo rather than being merged
                // into it. It is attached before its fields are extracted, so it stays on bkObject
                // even if extracting the nested node throws partway.
                BkSubscriptionClientInfo.BkSubscription().also { subscriptionInfo ->
                    bkObject.subscriptionInfo = subscriptionInfo
                    `BkSubscriptionClientInfo$BkSubscription$$ModelExtractor`<BkSubscriptionClientInfo.BkSubscription>().extract(
                        subscriptionInfo,
                        it,
                        extractor,
                        ctx
                    )
                }
            }
        }
    }
}
