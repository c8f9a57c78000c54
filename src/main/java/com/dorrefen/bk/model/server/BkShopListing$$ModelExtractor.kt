/*
 * Copies the id, expirationTime and shopExpansionEndTime entries of a plist dictionary into an
 * existing BkShopListing, passing each field's current value as the default, and does nothing for
 * nodes that are not dictionaries.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkShopListing$$ModelExtractor`<T : BkShopListing> : IModelExtractor<T> {
    override fun extract(bkObject: T, node: NSObject, extractor: INSExtractor, ctx: ExtractionContext) {
        if (node is NSDictionary) {
            bkObject.id = extractor.getInt(node, "id", bkObject.id)
            bkObject.expirationTime = extractor.getDeviceDate(node, "expirationTime", bkObject.expirationTime)
            // Only this date is read with ctx; expirationTime, annotated shouldApplyTimeDelta =
            // false, uses the overload without it.
            bkObject.shopExpansionEndTime = extractor.getDeviceDate(node, "shopExpansionEndTime", bkObject.shopExpansionEndTime, ctx)
        }
    }
}
