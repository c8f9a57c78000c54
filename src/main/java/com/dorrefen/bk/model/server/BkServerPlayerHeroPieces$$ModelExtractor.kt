/*
 * Fills a BkServerPlayerHeroPieces from a property-list dictionary, reading each of its five
 * fields under a key spelled like the field. Each read is given the field's present value
 * alongside the key. Any other NSObject type leaves the instance as it was.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerPlayerHeroPieces$$ModelExtractor`<T : BkServerPlayerHeroPieces> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            instance.id = extractor.getInt(obj, "id", instance.id)
            instance.pieceIdentifier = extractor.getString(obj, "pieceIdentifier", instance.pieceIdentifier)
            instance.amount = extractor.getInt(obj, "amount", instance.amount)
            instance.player = extractor.getInt(obj, "player", instance.player)
            instance.heroPiece = extractor.getInt(obj, "heroPiece", instance.heroPiece)
        }
    }
}
