/*
 * Fills an AllianceBuff from a plist dictionary once the parent extractor has filled the shared
 * fields. Each read passes the instance's current value to the parser as the fallback.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractModelObject$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

/**
 * Extracts an [AllianceBuff] object.
 */
open class `AllianceBuff$$ModelExtractor`<T : AllianceBuff> : `AbstractModelObject$$ModelExtractor`<T>() {
    override fun extract(instance: T, item: NSObject?, parser: INSExtractor, context: ExtractionContext?) {
        super.extract(instance, item, parser, context)

        // A null or non-dictionary item leaves the buff-specific fields unchanged.
        if (item is NSDictionary) {
            instance.lifetimeInSeconds = parser.getInt(item, "lifetimeInSeconds", instance.lifetimeInSeconds)
            instance.order = parser.getInt(item, "order", instance.order)
            instance.type = parser.getInt(item, "type", instance.type)
            instance.targetArray = parser.getStringArray(item, "targetArray", instance.targetArray)

            // The percentage is read from two keys, matching how plistItem writes unscaledValue
            // and scale. For example, 12.5 is stored as 125 with scale 1.
            instance.percentage = parser.getBigDecimal(item, "percentageInt", "percentageScale", instance.percentage)
            instance.goldAmountDictionary = parser.getSparseIntArray(item, "goldAmountDictionary", instance.goldAmountDictionary)
            // The key is cooldownInSeconds, while the property is spelled coolDownInSeconds.
            instance.coolDownInSeconds = parser.getInt(item, "cooldownInSeconds", instance.coolDownInSeconds)
        }
    }
}
