/*
 * Fills friendInviteYield from the "FriendInviteYield" plist array, one new BkFriendInviteYield
 * per entry, each filled by a single reused extractor.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerFriendsRewardsData$$ModelExtractor`<T : BkServerFriendsRewardsData> : IModelExtractor<T> {
    override fun extract(`object`: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        var objectArray: NSObject?

        if (objectData is NSDictionary) {
            objectArray = objectData.get("FriendInviteYield")
            // Without the key, the lateinit field stays unset, and a value that is not an array
            // fails the NSArray cast.
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()

                val friendInviteYieldExtractor = `BkFriendInviteYield$$ModelExtractor`<BkFriendInviteYield>()
                // The size comes from count(), so for 4 entries the loop fills indices 0 to 3.
                `object`.friendInviteYield = Array((objectArray as NSArray).count(), { i -> BkFriendInviteYield() })
                for (i in array.indices) {
                    `object`.friendInviteYield[i] = BkFriendInviteYield()
                    friendInviteYieldExtractor.extract(`object`.friendInviteYield[i], array[i], extractor, timeProvider)
                }
            }
        }
    }
}
