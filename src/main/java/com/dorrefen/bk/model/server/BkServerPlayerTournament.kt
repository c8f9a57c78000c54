/*
 * Model for a player-tournament response. Its only own field is the nested data object stored
 * under the Data key.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

class BkServerPlayerTournament : RequestResponse() {
    /**
     * Key: **Data**
     */
    @Extract(name = "Data")
    @JvmField
    var data: BkServerPlayerTournamentData? = null

    companion object {
        /**
         * Runs the GalvoDex chain on a new instance, attaching the given ExtractionContext through
         * with() before into().
         */
        fun parse(objectData: NSObject, timeProvider: ExtractionContext): BkServerPlayerTournament {
            return GalvoDex.extractFrom(objectData).with(timeProvider).into(BkServerPlayerTournament())
        }
    }
}
