/*
 * Region model that adds its two int arrays to the plist built by the base class, and derives its
 * name resource id from the identifier through ResourceManager.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.AbstractModelObject
import galvodex.Extract

/**
 * Data about a region.
 */
class BkRegion : AbstractModelObject() {

    /** Array of max modifiers. within this region  */
    @Extract
    var maximumModifiersArray = intArrayOf()

    @Extract
    var adjacentRegions = intArrayOf()

    override fun toPlist(): NSObject {
        // The cast needs the superclass to return an NSDictionary, or a ClassCastException is
        // thrown.
        val dictionary = super.toPlist() as NSDictionary
        dictionary.put("maximumModifiersArray", NSObject.wrap(maximumModifiersArray))
        dictionary.put("adjacentRegions", NSObject.wrap(adjacentRegions))
        return dictionary
    }

    override fun updateStringId() {
        // Resolves the string id from the identifier
        val processedString = ResourceManager.getInstance().getProcessedString(identifier ?: "")
        // A null identifier is processed as an empty string, and 0 is passed as the fallback id.
        nameResId = ResourceManager.getInstance().getStringIdOrDefault(processedString, 0)
    }

}
