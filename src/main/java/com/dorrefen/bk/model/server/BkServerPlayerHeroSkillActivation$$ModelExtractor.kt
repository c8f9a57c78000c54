/*
 * Fills a BkServerPlayerHeroSkillActivation from a property-list dictionary, reading each field
 * under a key spelled like the field. The field's present value is passed beside each key. Input
 * that is not a dictionary changes nothing.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerPlayerHeroSkillActivation$$ModelExtractor`<T : BkServerPlayerHeroSkillActivation> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            instance.id = extractor.getInt(obj, "id", instance.id)
            // The two timestamp reads take the extraction context; the integer and string reads do
            // not.
            instance.activeUntil = extractor.getDeviceDate(obj, "activeUntil", instance.activeUntil, context)
            instance.cooldownUntil = extractor.getDeviceDate(obj, "cooldownUntil", instance.cooldownUntil, context)
            instance.playerHero = extractor.getInt(obj, "playerHero", instance.playerHero)
            instance.skillIdentifier = extractor.getString(obj, "skillIdentifier", instance.skillIdentifier)
            instance.skill = extractor.getInt(obj, "skill", instance.skill)
        }
    }
}
