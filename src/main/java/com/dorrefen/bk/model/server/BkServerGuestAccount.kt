/*
 * Guest account response whose login, password and expiration date are nullable and start as null,
 * so callers must handle each one being absent; parse builds and fills a new instance through
 * GalvoDex.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import com.dorrefen.common.model.BkDeviceDate
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

class BkServerGuestAccount : RequestResponse() {
    @Extract
    var expirationDate: BkDeviceDate? = null
    @Extract
    var login: String? = null
    @Extract
    var password: String? = null

    companion object {
        fun parse(objectData: NSObject, timeProvider: ExtractionContext): BkServerGuestAccount {
            return GalvoDex.extractFrom(objectData).with(timeProvider).into(BkServerGuestAccount())
        }
    }
}
