/*
 * Fills a friend invite's client info with a title localization key and its string arguments from
 * a plist dictionary.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting [BkFriendInviteClientInfo].
 */
open class `BkFriendInviteClientInfo$$ModelExtractor`<T : BkFriendInviteClientInfo> : IModelExtractor<T> {
    override fun extract(friendInviteClientInfo: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        // The friend invite yield extractor calls this for its nested clientInfo entry, and
        // non-dictionary input changes nothing.
        if (plist is NSDictionary) {
            friendInviteClientInfo.titleLocKey = extractor.getString(plist, "titleLocKey", friendInviteClientInfo.titleLocKey)
            friendInviteClientInfo.titleLocArgs = extractor.getStringArray(plist, "titleLocArgs", friendInviteClientInfo.titleLocArgs)
        }
    }
}
