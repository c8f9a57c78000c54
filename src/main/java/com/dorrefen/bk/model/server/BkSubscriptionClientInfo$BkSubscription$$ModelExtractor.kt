/*
 * Fills a BkSubscription's icon and its title and description keys from a dictionary. It then
 * rebuilds the contents array from the contents entry, creating one BkSubscriptionContent per
 * element and passing each to the content extractor. Without a contents key, the existing array is
 * kept.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.server.BkSubscriptionClientInfo.BkSubscription

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkSubscriptionClientInfo$BkSubscription$$ModelExtractor`<T : BkSubscription> : IModelExtractor<T> {
    override fun extract(
        bkObject: T,
        node: NSObject,
        extractor: INSExtractor,
        ctx: ExtractionContext
    ) {
        if (node is NSDictionary) {
            with(bkObject) {
                icon = extractor.getString(node, "icon", icon)
                titleLocKey = extractor.getString(node, "titleLocKey", titleLocKey)
                descriptionLocKey =
                    extractor.getString(node, "descriptionLocKey", descriptionLocKey)
            }
            node["contents"]?.let {
                // The contents entry must be an NSArray, because any other type makes this cast
                // throw.
                val nsArray = it as NSArray
                val containers: Array<NSObject> = nsArray.array
                val contentsExtractor =
                    `BkSubscriptionClientInfo$BkSubscription$BkSubscriptionContent$$ModelExtractor`<BkSubscription.BkSubscriptionContent>()
                // The array is sized from the NSArray's count and filled by index, so an empty
                // array yields a zero-length contents array, not null.
                bkObject.contents =
                    arrayOfNulls(nsArray.count())
                var i = 0
                while (i < containers.count()) {
                    // Each slot is filled before extraction, so for three elements, slots 0 to 2
                    // each get a new object. An element that is not a dictionary still leaves a
                    // default-valued BkSubscriptionContent in its slot.
                    BkSubscription.BkSubscriptionContent().also {
                        bkObject.contents!![i] = it
                        contentsExtractor.extract(it, containers[i], extractor, ctx)
                    }
                    i++
                }
            }
        }
    }
}
