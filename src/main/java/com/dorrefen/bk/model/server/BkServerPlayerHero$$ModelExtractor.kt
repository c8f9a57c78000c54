/*
 * Copies a hero record from a property-list dictionary into a BkServerPlayerHero, reading each
 * field under a key spelled like the field. If the input is not a dictionary, the instance is left
 * untouched. Each read passes the field's present value next to the key, for example -1 or null on
 * a fresh instance.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerPlayerHero$$ModelExtractor`<T : BkServerPlayerHero> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            instance.id = extractor.getInt(obj, "id", instance.id)
            instance.hero = extractor.getInt(obj, "hero", instance.hero)
            instance.habitat = extractor.getInt(obj, "habitat", instance.habitat)
            instance.sourceHabitat = extractor.getInt(obj, "sourceHabitat", instance.sourceHabitat)
            // Only this date read is given the extraction context; the integer and array reads do
            // without it.
            instance.movingToDestinationUntil = extractor.getDeviceDate(obj, "movingToDestinationUntil", instance.movingToDestinationUntil, context)
            instance.playerHeroSkillActivationArray = extractor.getIntArray(obj, "playerHeroSkillActivationArray", instance.playerHeroSkillActivationArray)
            instance.playerHeroUpgradeOrderArray = extractor.getStringArray(obj, "playerHeroUpgradeOrderArray", instance.playerHeroUpgradeOrderArray)
            instance.player = extractor.getInt(obj, "player", instance.player)
        }
    }
}
