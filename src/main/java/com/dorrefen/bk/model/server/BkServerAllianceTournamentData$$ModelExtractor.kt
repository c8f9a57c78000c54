/*
 * Fills the four arrays of BkServerAllianceTournamentData from the plist keys
 * "AllianceTournamentInfo", "AllianceTournamentYield", "AllianceTournamentRank" and
 * "AllianceTournamentHistory". Each key that is present is cast to NSArray and a same-sized array
 * is allocated. Every entry becomes a new element, filled by one element extractor created for
 * that key. Because the target fields are lateinit, a key missing from the plist leaves its field
 * uninitialized, and reading it later throws. Input that is not a dictionary is ignored.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerAllianceTournamentData$$ModelExtractor`<T : BkServerAllianceTournamentData> : IModelExtractor<T> {
    override fun extract(`object`: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        // Reassigned for each of the four keys; it holds the raw value before the NSArray cast.
        var objectArray: NSObject?

        if (objectData is NSDictionary) {
            objectArray = objectData.get("AllianceTournamentInfo")
            if (objectArray != null) {
                // getArray and count read the same NSArray, so every loop index fits the allocated
                // array; a value that is not an NSArray throws ClassCastException here.
                val array = (objectArray as NSArray).getArray()
                val tournamentInfoExtractor = `BkTournamentInfo$$ModelExtractor`<BkTournamentInfo>()
                // Example: an info array of 2 dictionaries gives allianceTournament a size of 2,
                // and each of its placeholders is replaced by a fresh BkTournamentInfo before
                // extraction.
                `object`.allianceTournament = Array((objectArray as NSArray).count(), { i -> BkTournamentInfo() })
                for (i in array.indices) {
                    `object`.allianceTournament[i] = BkTournamentInfo()
                    tournamentInfoExtractor.extract(`object`.allianceTournament[i], array[i], extractor, timeProvider)
                }
            }

            objectArray = objectData.get("AllianceTournamentYield")
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()
                val tournamentYieldExtractor = `BkTournamentYield$$ModelExtractor`<BkTournamentYield>()
                `object`.allianceTournamentYield = Array((objectArray as NSArray).count(), { i -> BkTournamentYield() })
                for (i in array.indices) {
                    `object`.allianceTournamentYield[i] = BkTournamentYield()
                    tournamentYieldExtractor.extract(`object`.allianceTournamentYield[i], array[i], extractor, timeProvider)
                }
            }

            objectArray = objectData.get("AllianceTournamentRank")
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()

                // Rank entries are filled as RankElement by its own extractor.
                val tournamentRankExtractor = `RankElement$$ModelExtractor`<RankElement>()
                `object`.allianceTournamentRank = Array(((objectArray as NSArray).count()), { i -> RankElement() })
                for (i in array.indices) {
                    `object`.allianceTournamentRank[i] = RankElement()
                    tournamentRankExtractor.extract(`object`.allianceTournamentRank[i], array[i], extractor, timeProvider)
                }
            }

            objectArray = objectData.get("AllianceTournamentHistory")
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()

                // Each key writes a separate field, so the order of the four blocks does not
                // change the result.
                val tournamentHistoryExtractor = `BkTournamentHistory$$ModelExtractor`<BkTournamentHistory>()
                `object`.allianceTournamentHistory = Array(((objectArray as NSArray).count()), { i -> BkTournamentHistory() })
                for (i in array.indices) {
                    `object`.allianceTournamentHistory[i] = BkTournamentHistory()
                    tournamentHistoryExtractor.extract(`object`.allianceTournamentHistory[i], array[i], extractor, timeProvider)
                }
            }
        }
    }
}
