/*
 * Copies the icon, the title and description localization keys and their argument arrays from a
 * dictionary into a BkSubscriptionContent, using each field's current value as the default. Nodes
 * that are not dictionaries leave the object untouched, so such elements remain default-valued
 * entries in the BkSubscription contents array.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.server.BkSubscriptionClientInfo.BkSubscription

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkSubscriptionClientInfo$BkSubscription$BkSubscriptionContent$$ModelExtractor`<T : BkSubscription.BkSubscriptionContent> :
    IModelExtractor<T> {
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
                // The argument arrays are read with getStringArray into Array<String>, unlike the
                // nullable-element contents array of BkSubscription.
                titleLocArgs = extractor.getStringArray(node, "titleLocArgs", titleLocArgs)
                descriptionLocKey =
                    extractor.getString(node, "descriptionLocKey", descriptionLocKey)
                descriptionLocArgs =
                    extractor.getStringArray(node, "descriptionLocArgs", descriptionLocArgs)
            }
        }
    }
}
