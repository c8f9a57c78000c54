/*
 * Fills an AllianceBuildingWithResources from a plist dictionary. It implements IModelExtractor
 * directly, with no parent extract step, so only these nine keys are read. Each read passes the
 * current value to the parser as the fallback.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Extracts an [AllianceBuildingWithResources] object.
 */
open class `AllianceBuildingWithResources$$ModelExtractor`<T : AllianceBuildingWithResources> : IModelExtractor<T> {
    override fun extract(instance: T, item: NSObject?, parser: INSExtractor, context: ExtractionContext?) {
        // A null or non-dictionary item leaves every field at its prior value, which is -1 for a
        // fresh instance.
        if (item is NSDictionary) {
            instance.id = parser.getInt(item, "id", instance.id)
            instance.r1Amount = parser.getInt(item, "r1Amount", instance.r1Amount)
            instance.r2Amount = parser.getInt(item, "r2Amount", instance.r2Amount)
            instance.r3Amount = parser.getInt(item, "r3Amount", instance.r3Amount)
            // No r4Amount key exists; resourceArray fills that slot with 0.
            instance.r5Amount = parser.getInt(item, "r5Amount", instance.r5Amount)
            instance.r6Amount = parser.getInt(item, "r6Amount", instance.r6Amount)
            instance.r7Amount = parser.getInt(item, "r7Amount", instance.r7Amount)
            instance.r8Amount = parser.getInt(item, "r8Amount", instance.r8Amount)
            instance.buildingID = parser.getInt(item, "buildingID", instance.buildingID)
        }
    }
}
