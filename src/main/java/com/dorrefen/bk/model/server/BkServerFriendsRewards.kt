/*
 * Friends rewards response model; parse creates a new instance and fills it through GalvoDex with
 * the given ExtractionContext, leaving data uninitialized if the plist has no "Data".
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.RequestResponse
import extraction.ExtractionContext
import galvodex.Extract
import galvodex.GalvoDex

class BkServerFriendsRewards : RequestResponse() {

    @Extract(name = "Data")
    lateinit var data: BkServerFriendsRewardsData

    companion object {
        fun parse(objectData: NSObject, timeProvider: ExtractionContext): BkServerFriendsRewards {
            return GalvoDex.extractFrom(objectData).with(timeProvider).into(BkServerFriendsRewards())
        }
    }
}
