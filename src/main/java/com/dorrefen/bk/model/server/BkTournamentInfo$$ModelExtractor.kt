/*
 * Fills a BkTournamentInfo from a dictionary. When a clientInfo key exists, it first replaces
 * clientInfo with a new BkServerTrackableEventClientInfo filled by that type's extractor. It then
 * copies the id, start and end dates, reward flag, own score and own rank. Nodes that are not
 * dictionaries return immediately.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkTournamentInfo$$ModelExtractor` <T : BkTournamentInfo> : IModelExtractor<T> {
    override fun extract(bkObject: T, node: NSObject, extractor: INSExtractor, ctx: ExtractionContext) {
        if (node !is NSDictionary) {
            return
        }
        node["clientInfo"]?.let {
            // A new object is assigned on every extraction, so an earlier clientInfo is discarded
            // rather than updated. The !! below cannot meet null because this assignment comes
            // directly before it.
            bkObject.clientInfo = BkServerTrackableEventClientInfo()
            `BkServerTrackableEventClientInfo$$ModelExtractor`<BkServerTrackableEventClientInfo>().extract(
                bkObject.clientInfo!!,
                it,
                extractor,
                ctx
            )
        }
        bkObject.id = extractor.getInt(node, "id", bkObject.id)
        // The start and end dates use the overload without ctx, matching their
        // shouldApplyTimeDelta = false annotations.
        bkObject.startDate =
            extractor.getDeviceDate(node, "startDate", bkObject.startDate)
        bkObject.endDate = extractor.getDeviceDate(node, "endDate", bkObject.endDate)
        bkObject.rewardAvailable =
            extractor.getBoolean(node, "rewardAvailable", bkObject.rewardAvailable)
        bkObject.ownScore = extractor.getInt(node, "ownScore", bkObject.ownScore)
        bkObject.ownRank = extractor.getInt(node, "ownRank", bkObject.ownRank)
    }
}
