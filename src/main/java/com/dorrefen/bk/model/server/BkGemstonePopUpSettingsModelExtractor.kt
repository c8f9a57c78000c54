/*
 * Reads the popup settings id and the four silence flags for ruby, sapphire, emerald and event
 * piece popups from a plist dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting [BkGemstonePopUpSettings]
 */
open class `BkGemstonePopUpSettings$$ModelExtractor`<T : BkGemstonePopUpSettings> : IModelExtractor<T> {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            obj.id = extractor.getInt(plist, "id", obj.id)
            // Each flag is read under its own key, so the order of these reads does not matter. A
            // non-dictionary plist leaves every flag as it was.
            obj.silenceRubyPopups = extractor.getBoolean(plist, "silenceRubyPopups", obj.silenceRubyPopups)
            obj.silenceSapphirePopups = extractor.getBoolean(plist, "silenceSapphirePopups", obj.silenceSapphirePopups)
            obj.silenceEmeraldPopups = extractor.getBoolean(plist, "silenceEmeraldPopups", obj.silenceEmeraldPopups)
            obj.silenceEventPiecePopups = extractor.getBoolean(plist, "silenceEventPiecePopups", obj.silenceEventPiecePopups)
        }
    }
}
