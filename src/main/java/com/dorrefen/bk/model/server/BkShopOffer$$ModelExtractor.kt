/*
 * Fills an existing BkShopOffer from a plist dictionary: id, amount, content, the purchased flag
 * and the purchase date, each read with the field's current value as its default. The extractor is
 * abstract, so it is used only through a concrete subclass.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

abstract class `BkShopOffer$$ModelExtractor`<T : BkShopOffer> : IModelExtractor<T> {
    override fun extract(
        bkObject: T,
        node: NSObject,
        extractor: INSExtractor,
        ctx: ExtractionContext
    ) {
        if (node is NSDictionary) {
            bkObject.id = extractor.getInt(node, "id", bkObject.id)
            bkObject.amount = extractor.getInt(node, "amount", bkObject.amount)
            bkObject.content = extractor.getString(node, "content", bkObject.content)
            // The plist key is isAlreadyPurchased while the property is alreadyPurchased,
            // following the name given in @Extract.
            bkObject.alreadyPurchased =
                extractor.getBoolean(node, "isAlreadyPurchased", bkObject.alreadyPurchased)
            bkObject.purchaseDate =
                extractor.getDeviceDate(node, "purchaseDate", bkObject.purchaseDate, ctx)
        }
    }
}
