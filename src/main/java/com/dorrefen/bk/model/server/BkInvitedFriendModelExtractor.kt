/*
 * Fills an invited friend from a plist dictionary, mapping the keys id, nick and points onto
 * friendId, friendNick and friendPoints, and also reading allianceId.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

/**
 * Model class for extracting [BkInvitedFriend]s.
 */
open class `BkInvitedFriend$$ModelExtractor`<T : BkInvitedFriend> : IModelExtractor<T> {
    override fun extract(invitedFriend: T, plist: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        // A non-dictionary plist leaves all four fields at their current values, such as -1 ids
        // and an empty nick on a new object.
        if (plist is NSDictionary) {
            invitedFriend.friendId = extractor.getInt(plist, "id", invitedFriend.friendId)
            invitedFriend.friendNick = extractor.getString(plist, "nick", invitedFriend.friendNick)
            invitedFriend.friendPoints = extractor.getInt(plist, "points", invitedFriend.friendPoints)
            invitedFriend.allianceId = extractor.getInt(plist, "allianceId", invitedFriend.allianceId)
        }
    }
}
