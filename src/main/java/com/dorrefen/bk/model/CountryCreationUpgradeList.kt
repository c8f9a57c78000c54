/*
 * A mission list of country creation upgrades that can be searched by region id or filtered into a
 * new list of the same kind.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.AbstractModelObject
import com.dorrefen.bk.model.habitat.MissionListBase

class CountryCreationUpgradeList : MissionListBase {
    constructor() : super()

    constructor(capacity: Int) : super(capacity)

    constructor(collection: Collection<CountryCreationUpgrade>) : super(collection.size) {
        for (upgrade in collection) {
            add(upgrade)
        }
    }

    fun containsWithId(id: Int): Boolean {
        return orders.any {
            // An upgrade with no region never matches, because a null id never equals an Int.
            val building: AbstractModelObject? = (it as CountryCreationUpgrade).getRegion()
            id == building?.id
        }
    }

    fun filter(predicate: (Any?) -> Boolean): CountryCreationUpgradeList {
        return CountryCreationUpgradeList(orders.filter(predicate).map { it as CountryCreationUpgrade })
    }
}
