/*
 * Fills a BkAllianceTournamentInfo from a dictionary plist. A nested clientInfo dictionary is
 * handed to its own model extractor, then the id, dates, reward flag, score and rank are read
 * through the shared INSExtractor. Each read passes the field's current value as the fallback
 * argument. The same extraction context reaches both the date reads and the nested extractor.
 * referenceDate is never set here.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * [galvodex.internal.IModelExtractor] extractor for [BkAllianceTournamentInfo].
 */
class `BkAllianceTournamentInfo$$ModelExtractor`<T : BkAllianceTournamentInfo> :
    IModelExtractor<T> {
    override fun extract(
        target: T,
        plist: NSObject,
        extractor: INSExtractor,
        timeProvider: ExtractionContext
    ) {
        if (plist is NSDictionary) {
            val plistDictionary = plist
            plistDictionary.get("clientInfo")?.let {
                // A fresh instance replaces any earlier clientInfo before it is filled; when the
                // key is absent, the field keeps its previous value.
                target.clientInfo = BkServerTrackableEventClientInfo()
                `BkServerTrackableEventClientInfo$$ModelExtractor`<BkServerTrackableEventClientInfo>().extract(
                    target.clientInfo!!,
                    it,
                    extractor,
                    timeProvider
                )
            }
            target.id = extractor.getInt(plistDictionary, "id", target.id)
            target.startDate = extractor.getDeviceDate(
                plistDictionary,
                "startDate",
                target.startDate,
                timeProvider
            )
            target.endDate = extractor.getDeviceDate(
                plistDictionary,
                "endDate",
                target.endDate,
                timeProvider
            )
            target.rewardAvailable =
                extractor.getBoolean(plistDictionary, "rewardAvailable", target.rewardAvailable)
            target.ownScore = extractor.getInt(plistDictionary, "ownScore", target.ownScore)
            target.ownRank = extractor.getInt(plistDictionary, "ownRank", target.ownRank)
        }
    }

}
