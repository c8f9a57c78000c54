/*
 * Pass package model carrying modifier ids. It writes itself back to a plist dictionary under the
 * same keys the extractor reads, and it resolves its display name from its identifier.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.AbstractModelObject
import galvodex.Extract

class PassPackage : AbstractModelObject() {
    @Extract
    var modifierArray: IntArray = IntArray(0)

    override fun toNSObject(): NSObject {
        // Assumes the parent serializes to an NSDictionary; identifier and modifierArray are added
        // on top of the parent's keys.
        val objectDictionary = super.toNSObject() as NSDictionary
        objectDictionary.put("identifier", NSObject.wrap(identifier))
        objectDictionary.put("modifierArray", NSObject.wrap(modifierArray))
        return objectDictionary
    }

    override fun updateNameId() {
        val resourceManager = ResourceManager.getInstance()
        // A null identifier is processed as an empty string, and a missing string resource gives
        // 0.
        nameResId = resourceManager.getStringIdOrDefault(resourceManager.getProcessedString(identifier ?: ""), 0)
    }
}
