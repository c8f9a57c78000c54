/*
 * Fills a BkServerPlayerTournament in two steps. The inherited response fields are read first,
 * then the nested Data value is passed through the tournament-data extractor.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerPlayerTournament$$ModelExtractor`<T : BkServerPlayerTournament> : `RequestResponse$$ModelExtractor`<T>() {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        super.extract(instance, obj, extractor, context)
        if (obj is NSDictionary) {
            val objectForKey: NSObject? = obj.get("Data")
            if (objectForKey != null) {
                // Any Data value produces a fresh data object, which replaces an earlier one. A
                // non-dictionary value leaves that object's four arrays null. A missing key leaves
                // data unchanged.
                instance.data = BkServerPlayerTournamentData()
                val dataExtractor = `BkServerPlayerTournamentData$$ModelExtractor`<BkServerPlayerTournamentData>()
                dataExtractor.extract(instance.data!!, objectForKey, extractor, context)
            }
        }
    }
}
