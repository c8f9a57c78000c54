/*
 * Country model filled by its extractor; its ints start at 0 or -1 and its int arrays start empty.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkRegionCountry {

    @Extract
    var id = 0

    @Extract
    var name = ""

    @Extract
    var regionInfoArray = intArrayOf()

    @Extract
    var owningAlliance = -1

    /**
     * Starts null, unlike the int arrays, which start empty.
     */
    @Extract
    var countryBenefitUpgradeOrderArray: Array<String>? = null

    @Extract
    var activeBenefitArray = intArrayOf()

    @Extract
    var adjacentCountries = intArrayOf()

    @Extract
    var capital = 0

    @Extract
    var countryUpgradeOrderArray: Array<String>? = null
}
