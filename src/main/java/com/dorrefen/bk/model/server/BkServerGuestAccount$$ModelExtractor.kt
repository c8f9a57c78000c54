/*
 * Fills a guest account response: the RequestResponse fields first, then login, password and
 * expirationDate from a dictionary input, each read with its current value as the fallback.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerGuestAccount$$ModelExtractor`<T : BkServerGuestAccount> : `RequestResponse$$ModelExtractor`<T>() {
    override fun extract(`object`: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(`object`, objectData, extractor, timeProvider)
        if (objectData is NSDictionary) {
            `object`.login = extractor.getString(objectData as NSDictionary?, "login", `object`.login)
            `object`.password = extractor.getString(objectData as NSDictionary?, "password", `object`.password)
            // Only the date read takes the ExtractionContext, and its fallback may be null because
            // the field starts as null.
            `object`.expirationDate = extractor.getDeviceDate(objectData as NSDictionary?, "expirationDate", `object`.expirationDate, timeProvider)
        }

    }
}
