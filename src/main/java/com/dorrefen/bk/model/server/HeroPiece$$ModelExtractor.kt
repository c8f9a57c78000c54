/*
 * Fills a HeroPiece from a plist dictionary after the parent extractor has filled the shared model
 * fields. It reads quality, convertsTo and upgradeMap, each with its current value as the
 * fallback. Input that is not a dictionary only gets the parent's fields.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `HeroPiece$$ModelExtractor`<T : HeroPiece> : `AbstractModelObject$$ModelExtractor`<T>() {
	override fun extract(heroPiece: T, nsObject: NSObject, extractor: INSExtractor, extractionContext: ExtractionContext) {
		super.extract(heroPiece, nsObject, extractor, extractionContext)

		if (nsObject is NSDictionary) {
			val dictionary = nsObject

			heroPiece.quality = extractor.getString(dictionary, "quality", heroPiece.quality)
			heroPiece.convertsTo = extractor.getString(dictionary, "convertsTo", heroPiece.convertsTo)
			heroPiece.upgradeMap = extractor.getMapOfStringIntFrom(dictionary, "upgradeMap", heroPiece.upgradeMap)
		}
	}

}
