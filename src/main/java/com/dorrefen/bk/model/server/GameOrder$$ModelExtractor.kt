/*
 * Extends the upgradeable-object extractor. The superclass fills the inherited fields first, and
 * then fakeValue is read when the node is a dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractUpgradeableModelObject$$ModelExtractor`

import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `GameOrder$$ModelExtractor`<T : GameOrder> : `AbstractUpgradeableModelObject$$ModelExtractor`<T>() {
    override fun extract(bkObject: T, node: NSObject, extractor: INSExtractor, ctx: ExtractionContext) {
        // This runs before the dictionary check, so the parent extractor receives every node,
        // dictionary or not.
        super.extract(bkObject, node, extractor, ctx)
        if (node is NSDictionary) {
            bkObject.fakeValue = extractor.getInt(node, "fakeValue", bkObject.fakeValue)
        }
    }
}
