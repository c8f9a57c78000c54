/*
 * Copies the two ClientInfo strings, originCountry and type, out of a plist dictionary, passing
 * each current value as the fallback; any other plist type leaves the object unchanged.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `Hero$ClientInfo$$ModelExtractor`<T : Hero.ClientInfo> : IModelExtractor<T> {
	override fun extract(heroClientInfo: T, nsObject: NSObject, extractor: INSExtractor, extractionContext: ExtractionContext?) {
		if (nsObject is NSDictionary) {
			val dictionary = nsObject
			heroClientInfo.originCountry = extractor.getString(dictionary, "originCountry", heroClientInfo.originCountry)
			heroClientInfo.type = extractor.getString(dictionary, "type", heroClientInfo.type)
		}
	}
}
