/*
 * Fills a Hero from a plist dictionary after the parent extractor has filled the shared building
 * fields. Scalar fields are read through the INSExtractor getters, with each field's current value
 * passed as the fallback. The nested clientInfo dictionary and the skillConfigurations array are
 * handed to their own extractors. Input that is not a dictionary leaves every hero-specific field
 * untouched.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.`AbstractUpgradableBuildingModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `Hero$$ModelExtractor`<T : Hero> : `AbstractUpgradableBuildingModelObject$$ModelExtractor`<T>() {
	override fun extract(hero: T, nsObject: NSObject?, extractor: INSExtractor, context: ExtractionContext?) {
		super.extract(hero, nsObject, extractor, context)
		if (nsObject is NSDictionary) {
			val dictionary = nsObject
			hero.travelDuration = extractor.getInt(dictionary, "travelDuration", hero.travelDuration)
			val clientInfo = dictionary["clientInfo"]
			if (clientInfo != null) {
				// A fresh ClientInfo replaces the old one, so its fallbacks are the empty defaults
				// rather than values loaded earlier.
				hero.clientInfo = Hero.ClientInfo()
				`Hero$ClientInfo$$ModelExtractor`<Hero.ClientInfo>().extract(hero.clientInfo, clientInfo, extractor, context)
			}
			hero.buildPieceDictionary = extractor.getSparseIntArray(dictionary, "buildPieceDictionary", hero.buildPieceDictionary)
			hero.talents = extractor.getIntArray(dictionary, "talents", hero.talents)
			hero.quality = extractor.getString(dictionary, "quality", hero.quality)
			val skillConfigurations = dictionary["skillConfigurations"]
			if (skillConfigurations != null) {
				// The value must be an NSArray; any other plist type makes this cast throw.
				val array = skillConfigurations as NSArray
				val nsObjectList = array.array
				val skillConfigurationsExtractor = `Hero$SkillConfigurations$$ModelExtractor`<Hero.SkillConfigurations>()
				// The array is sized to the plist array, so an empty plist array gives an empty
				// skill list; each slot then gets its own freshly extracted instance.
				hero.skillConfigurations = Array(array.count()) { Hero.SkillConfigurations() }
				var i = 0
				while (i < nsObjectList.size) {
					hero.skillConfigurations[i] = Hero.SkillConfigurations()
					skillConfigurationsExtractor.extract(hero.skillConfigurations[i], nsObjectList[i], extractor, context)
					i++
				}
			}
		}
	}
}
