/*
 * Response model whose data field holds the parsed "Data" section; the companion extract creates a
 * new instance and hands it, the root plist and the time context to GalvoDex.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext

import galvodex.Extract
import galvodex.GalvoDex

class BkServerRegionInfo : RequestResponse() {
    @Extract(name = "Data")
    @JvmField
    var data: BkServerRegionInfoData? = null

    companion object {
        fun extract(rootObject: NSObject, timeProvider: ExtractionContext): BkServerRegionInfo {
            return GalvoDex.extractFrom(rootObject)
                .with(timeProvider)
                .into(BkServerRegionInfo())
        }
    }
}
