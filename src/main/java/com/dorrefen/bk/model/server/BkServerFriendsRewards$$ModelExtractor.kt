/*
 * Fills a BkServerFriendsRewards: the RequestResponse extractor runs first, then a "Data" entry,
 * if present, is extracted into a newly created BkServerFriendsRewardsData.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.engine.net.`RequestResponse$$ModelExtractor`
import extraction.ExtractionContext
import galvodex.internal.INSExtractor

open class `BkServerFriendsRewards$$ModelExtractor`<T : BkServerFriendsRewards> : `RequestResponse$$ModelExtractor`<T>() {
    override fun extract(friendsRewards: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        super.extract(friendsRewards, objectData, extractor, timeProvider)
        if (objectData is NSDictionary) {
            val data = objectData["Data"]
            if (data != null) {
                // Created before the nested call because data is lateinit and nothing else here
                // sets it.
                friendsRewards.data = BkServerFriendsRewardsData()
                `BkServerFriendsRewardsData$$ModelExtractor`<BkServerFriendsRewardsData>().extract(friendsRewards.data, data, extractor, timeProvider)
            }
        }
    }
}
