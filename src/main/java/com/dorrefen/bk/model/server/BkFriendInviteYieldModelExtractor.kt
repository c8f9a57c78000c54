/*
 * Fills a friend invite yield with its id and player reward map, then builds its nested client
 * info by delegating to the client info extractor.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting [BkFriendInviteYield]s.
 */
open class `BkFriendInviteYield$$ModelExtractor`<T : BkFriendInviteYield> : IModelExtractor<T> {
    override fun extract(obj: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (plist is NSDictionary) {
            obj.id = extractor.getInt(plist, "id", obj.id)
            obj.playerRewards = extractor.getMapOfStringIntFrom(plist, "playerRewards", obj.playerRewards)
            val clientInfoPlist = plist["clientInfo"]
            // A missing clientInfo key keeps the existing clientInfo. When the key is present, a
            // new object replaces the old one rather than merging with it, and it is assigned
            // before it is filled.
            if (clientInfoPlist != null) {
                val clientInfo = BkFriendInviteClientInfo()
                obj.clientInfo = clientInfo
                `BkFriendInviteClientInfo$$ModelExtractor`<BkFriendInviteClientInfo>().extract(clientInfo, clientInfoPlist, extractor, context)
            }
        }
    }
}
