package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import galvodex.Extract

/**
 * Medal data extending an upgradable building object.
 */
class BkServerAllianceMedalData : AbstractUpgradableBuildingModelObject() {

    /**
     * The id is held as a string but comes from the "id" key.
     */
    @Extract(name = "id")
    var allianceMedalId = ""

    @Extract
    var value = -1

    @Extract
    var medalCount = -1

    @Extract
    var resourceId = -1

    @Extract
    var key = ""

    /**
     * Writes the same keys the extractor reads.
     */
    override fun toPlist(): NSObject {
        val dict = super.toPlist() as NSDictionary
        // The id is written as the string the extractor reads, so an empty or non-numeric id is kept.
        dict.put("id", NSObject.wrap(allianceMedalId))
        dict.put("value", NSObject.wrap(value))
        dict.put("medalCount", NSObject.wrap(medalCount))
        dict.put("resourceId", NSObject.wrap(resourceId))
        dict.put("key", NSObject.wrap(key))
        return dict
    }

}
