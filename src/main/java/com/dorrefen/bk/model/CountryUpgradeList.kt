/*
 * A mission list of country upgrades, built from a capacity or a collection, that reports whether
 * any entry's typeId equals a given level.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.MissionListBase

class CountryUpgradeList(capacity: Int) : MissionListBase(capacity) {

    constructor(collection: Collection<CountryUpgrade>) : this(collection.size) {
        for (upgrade in collection) {
            add(upgrade)
        }
    }

    fun containsLevel(level: Int): Boolean {
        return orders.any {
            (it as CountryUpgrade).typeId == level
        }
    }
}
