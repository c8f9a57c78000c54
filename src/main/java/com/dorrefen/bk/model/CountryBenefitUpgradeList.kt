package com.dorrefen.bk.model

import com.dorrefen.bk.model.habitat.MissionListBase

class CountryBenefitUpgradeList : MissionListBase {

    constructor() : super()

    constructor(capacity: Int) : super(capacity)

    /**
     * Every entry is a CountryBenefitUpgrade, so iteration hands them out as such.
     */
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): MutableIterator<CountryBenefitUpgrade> = super.iterator() as MutableIterator<CountryBenefitUpgrade>

    /**
     * Sized to the collection, then filled in iteration order through addItem.
     */
    constructor(collection: Collection<CountryBenefitUpgrade>) : super(collection.size) {
        for (upgrade in collection) {
            add(upgrade)
        }
    }

    /**
     * Keeps the upgrades of the given benefit's type (their target level has its order); an empty
     * list is returned when none match.
     */
    fun filterByBenefit(benefit: AbstractUpgradableBuildingModelObject): CountryBenefitUpgradeList {
        val result = CountryBenefitUpgradeList()
        // Each matching upgrade is added to the new list; the mapped values are not used.
        this.filter {
            (it as CountryBenefitUpgrade).benefit?.getOrder() == benefit.getOrder()
        }.map {
            result.add(it as CountryBenefitUpgrade)
        }
        return result
    }
}
