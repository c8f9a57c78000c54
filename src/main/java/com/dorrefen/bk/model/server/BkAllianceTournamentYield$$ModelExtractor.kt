/*
 * Reads a BkAllianceTournamentYield from a dictionary plist: the id, the player and alliance
 * reward maps from String to Int, and the eligible rank bounds. Each read passes the field's
 * current value as the fallback argument. A plist that is not a dictionary leaves every field as
 * it was.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * [galvodex.internal.IModelExtractor] extractor for [BkAllianceTournamentYield].
 */
class `BkAllianceTournamentYield$$ModelExtractor`<T : BkAllianceTournamentYield> :
    IModelExtractor<T> {
    override fun extract(
        target: T,
        plist: NSObject,
        extractor: INSExtractor,
        timeProvider: ExtractionContext
    ) {
        if (plist is NSDictionary) {
            val dict = plist
            target.id = extractor.getInt(dict, "id", target.id)
            target.playerRewards =
                extractor.getMapOfStringIntFrom(dict, "playerRewards", target.playerRewards)
            target.allianceRewards =
                extractor.getMapOfStringIntFrom(dict, "allianceRewards", target.allianceRewards)
            // Both rank bounds start at -1 in the model, so a freshly created target passes -1 as
            // the fallback.
            target.minEligibleRank =
                extractor.getInt(dict, "minEligibleRank", target.minEligibleRank)
            target.maxEligibleRank =
                extractor.getInt(dict, "maxEligibleRank", target.maxEligibleRank)
        }
    }
}
