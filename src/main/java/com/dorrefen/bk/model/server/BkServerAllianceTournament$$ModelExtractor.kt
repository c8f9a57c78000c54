/*
 * Fills a BkServerAllianceTournament by running the RequestResponse extractor first. Then, when
 * the dictionary holds a "Data" entry, it builds a new BkServerAllianceTournamentData and fills it
 * from that entry.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerAllianceTournament$$ModelExtractor`<T : BkServerAllianceTournament> : `RequestResponse$$ModelExtractor`<T>() {
    override fun extract(allianceTournament: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(allianceTournament, objectData, extractor, timeProvider)
        val objectArray: NSObject?
        if (objectData is NSDictionary) {
            objectArray = objectData.get("Data")
            if (objectArray != null) {
                // Assigned before the nested call because data is lateinit and the nested
                // extractor writes into it.
                allianceTournament.data = BkServerAllianceTournamentData()
                `BkServerAllianceTournamentData$$ModelExtractor`<BkServerAllianceTournamentData>().extract(allianceTournament.data, objectArray, extractor, timeProvider)
            }
        }
    }

}
