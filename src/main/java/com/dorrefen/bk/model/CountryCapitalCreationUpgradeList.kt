/*
 * A mission list of capital creation upgrades; the collection constructor presizes to the
 * collection's size and adds each upgrade in iteration order.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.MissionListBase

class CountryCapitalCreationUpgradeList : MissionListBase {

    constructor() : super()

    constructor(capacity: Int) : super(capacity)

    constructor(collection: Collection<CountryCapitalCreationUpgrade>) : super(collection.size) {
        for (upgrade in collection) {
            add(upgrade)
        }
    }
}
