/*
 * Extends the upgradeable-object extractor to read level, upgradeOf and upgradeToArray from a
 * plist into an AbstractUpgradableBuildingModelObject. It runs after the parent extractor has
 * filled its own fields. Each read passes the field's current value as the default. A plist that
 * is not an NSDictionary leaves these three fields unchanged.
 */
package com.dorrefen.bk.model

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractUpgradeableModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

abstract class `AbstractUpgradableBuildingModelObject$$ModelExtractor`<T : AbstractUpgradableBuildingModelObject>() : `AbstractUpgradeableModelObject$$ModelExtractor`<T>() {

    override fun extract(obj: T, plist: NSObject?, extractor: INSExtractor, context: ExtractionContext?) {
        super.extract(obj, plist, extractor, context)
        if(plist is NSDictionary) {
            obj.level = extractor.getInt(plist, "level", obj.level)
            obj.upgradeOf = extractor.getInt(plist, "upgradeOf", obj.upgradeOf)
            obj.upgradeToArray = extractor.getIntArray(plist, "upgradeToArray", obj.upgradeToArray)
        }
    }

}
