/*
 * Fills one skill entry from a plist dictionary with its skill, duration and cooldown integers,
 * each read with the current value (-1 on a fresh instance) as the fallback. The Hero extractor
 * calls it once for each element of skillConfigurations, and entries that are not dictionaries
 * keep their defaults.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `Hero$SkillConfigurations$$ModelExtractor`<T : Hero.SkillConfigurations> : IModelExtractor<T> {
	override fun extract(heroSkillConfigurations: T, nsObject: NSObject, extractor: INSExtractor, extractionContext: ExtractionContext?) {
		if (nsObject is NSDictionary) {
			val dictionary = nsObject
			heroSkillConfigurations.skill = extractor.getInt(dictionary, "skill", heroSkillConfigurations.skill)
			heroSkillConfigurations.duration = extractor.getInt(dictionary, "duration", heroSkillConfigurations.duration)
			heroSkillConfigurations.cooldown = extractor.getInt(dictionary, "cooldown", heroSkillConfigurations.cooldown)
		}
	}
}
