/*
 * Holds the build data of an upgradeable game object and writes it into the plist dictionary that
 * AbstractModelObject begins. The key names match the ones
 * AbstractUpgradeableModelObject$$ModelExtractor reads.
 */
package com.dorrefen.bk.model.habitat

import android.util.SparseIntArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import galvodex.Extract

/**
 * A static game object that is built or researched: its place in the lists, its cost in
 * resources, time and gold, and the storage it takes.
 */
abstract class AbstractUpgradeableModelObject : AbstractModelObject() {

    @Extract
    @JvmField
    var order: Int = 0

    @Extract
    @JvmField
    var buildResourceDictionary: SparseIntArray = SparseIntArray()

    @Extract
    @JvmField
    var buildDuration: Int = 0

    @Extract
    @JvmField
    var buildSpeedupCost: Int = 0

    @Extract
    @JvmField
    var volumeResource: Int = 0

    @Extract
    @JvmField
    var volumeAmount: Int = 0

    open fun getOrder(): Int = order

    override fun toPlist(): NSObject {
        // The cast holds only while the base toPlist() ends in plistItem, an NSDictionary. A
        // subclass whose toNSObject() returns another plist type makes it throw
        // ClassCastException.
        val dictionary = super.toPlist() as NSDictionary
        dictionary.put("order", order)
        val resources = NSDictionary()
        // Plist dictionary keys are strings, so each int key is written in decimal: resource 3
        // costing 500 becomes "3" -> 500. An empty array still writes an empty dictionary.
        for (i in 0 until buildResourceDictionary.size()) {
            resources.put(buildResourceDictionary.keyAt(i).toString(), buildResourceDictionary.valueAt(i))
        }
        dictionary.put("buildResourceDictionary", resources)
        dictionary.put("buildDuration", buildDuration)
        dictionary.put("buildSpeedupCost", buildSpeedupCost)
        dictionary.put("volumeResource", volumeResource)
        dictionary.put("volumeAmount", volumeAmount)
        return dictionary
    }
}
