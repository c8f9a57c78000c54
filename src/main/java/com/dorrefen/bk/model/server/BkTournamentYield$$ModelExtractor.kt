/*
 * Copies a tournament yield's id, its player and alliance reward maps, and its eligible rank
 * bounds from a dictionary, each with the field's current value as the default. Nodes that are not
 * dictionaries return early.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkTournamentYield$$ModelExtractor`<T : BkTournamentYield> : IModelExtractor<T> {
    override fun extract(bkObject: T, node: NSObject, extractor: INSExtractor, ctx: ExtractionContext) {
        if (node !is NSDictionary) return
        bkObject.id = extractor.getInt(node, "id", bkObject.id)
        // Both reward maps are read with getMapOfStringIntFrom into Map<String, Int> values.
        bkObject.playerRewards = extractor.getMapOfStringIntFrom(node, "playerRewards", bkObject.playerRewards)
        bkObject.allianceRewards = extractor.getMapOfStringIntFrom(node, "allianceRewards", bkObject.allianceRewards)
        bkObject.minEligibleRank = extractor.getInt(node, "minEligibleRank", bkObject.minEligibleRank)
        bkObject.maxEligibleRank = extractor.getInt(node, "maxEligibleRank", bkObject.maxEligibleRank)
    }
}
