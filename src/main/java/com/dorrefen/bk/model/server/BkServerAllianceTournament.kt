/*
 * Response model that wraps alliance tournament data in a RequestResponse; parse builds a new
 * instance and fills it through GalvoDex with the caller's ExtractionContext.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

class BkServerAllianceTournament : RequestResponse() {

    /** the tournament data ([BkServerAllianceTournamentData]) */
    @Extract(name = "Data")
    lateinit var data: BkServerAllianceTournamentData

    companion object {
        /**
         * If the plist has no "Data" entry, the returned object's data stays uninitialized.
         */
        fun parse(objectData: NSObject, timeProvider: ExtractionContext): BkServerAllianceTournament {
            return GalvoDex.extractFrom(objectData).with(timeProvider).into(BkServerAllianceTournament())
        }
    }
}
