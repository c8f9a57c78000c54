/*
 * Fills the three arrays of BkServerAllianceShopData from the "AllianceShopListing",
 * "AllianceShopOffer" and "AllianceShopPurchasedOffer" plist arrays. Each key is handled the same
 * way: a new array is sized to the plist array's count, then every entry gets a fresh element
 * filled by one element extractor reused across the loop. A missing key leaves that field at its
 * empty default, and a value that is not an NSArray makes the cast throw ClassCastException.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerAllianceShopResponse$BkServerAllianceShopData$$ModelExtractor`<T : BkServerAllianceShopResponse.BkServerAllianceShopData> : IModelExtractor<T> {
    override fun extract(allianceShop: T, objectData: NSObject, extractor: INSExtractor, timeProvider: ExtractionContext) {
        // objectArray is reused for all three keys in turn.
        var objectArray: NSObject?
        if (objectData is NSDictionary) {
            objectArray = objectData.get("AllianceShopListing")
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()
                val shopExtractor = `BkShopListing$$ModelExtractor`<BkShopListing>()

                // The initializer already builds placeholders that the loop then replaces one by
                // one; for a plist array of 3 entries, 3 placeholders are built, and then 3 new
                // listings are built and filled.
                allianceShop.allianceShopListing = Array((objectArray as NSArray).count(), { i -> BkShopListing() })
                for (i in array.indices) {
                    allianceShop.allianceShopListing[i] = BkShopListing()
                    shopExtractor.extract(allianceShop.allianceShopListing[i], array[i], extractor, timeProvider)
                }
            }

            objectArray = objectData.get("AllianceShopOffer")
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()

                val allianceShopOfferExtractor = `BkAllianceShopOffer$$ModelExtractor`<BkAllianceShopOffer>()
                allianceShop.allianceShopOfferArray = Array((objectArray as NSArray).count(), { i -> BkAllianceShopOffer() })
                for (i in array.indices) {
                    allianceShop.allianceShopOfferArray[i] = BkAllianceShopOffer()
                    allianceShopOfferExtractor.extract(allianceShop.allianceShopOfferArray[i], array[i], extractor, timeProvider)
                }
            }

            // Purchased offers share the BkAllianceShopOffer type with open offers, so the same
            // extractor type fills them.
            objectArray = objectData.get("AllianceShopPurchasedOffer")
            if (objectArray != null) {
                val array = (objectArray as NSArray).getArray()
                val allianceShopOfferExtractor = `BkAllianceShopOffer$$ModelExtractor`<BkAllianceShopOffer>()
                allianceShop.allianceShopPurchasedOffer = Array((objectArray as NSArray).count(), { i -> BkAllianceShopOffer() })
                for (i in array.indices) {
                    allianceShop.allianceShopPurchasedOffer[i] = BkAllianceShopOffer()
                    allianceShopOfferExtractor.extract(allianceShop.allianceShopPurchasedOffer[i], array[i], extractor, timeProvider)
                }
            }
        }
    }
}
