/*
 * Extends the building-upgrade extractor to fill a BkServerPlayerHeroUpgradeOrder. The inherited
 * fields are always read first, whatever the input type. Then, only when the input is a
 * dictionary, the four hero-order integers are read under keys spelled like the fields.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerPlayerHeroUpgradeOrder$$ModelExtractor`<T : BkServerPlayerHeroUpgradeOrder> : `BkServerBuildingUpgrade$$ModelExtractor`<T>() {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(instance, obj, extractor, context)
        if (obj is NSDictionary) {
            instance.targetLevel = extractor.getInt(obj, "targetLevel", instance.targetLevel)
            instance.heroTargetID = extractor.getInt(obj, "heroTargetID", instance.heroTargetID)
            instance.playerHero = extractor.getInt(obj, "playerHero", instance.playerHero)
            instance.player = extractor.getInt(obj, "player", instance.player)
        }
    }
}
