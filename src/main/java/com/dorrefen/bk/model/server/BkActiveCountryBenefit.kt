package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * This is a simple server data storage model that holds the information of an active [Benefit]
 * of a country.
 *
 */
class BkActiveCountryBenefit {
    /**
     * Defaults to 0 while benefit defaults to -1.
     */
    @Extract
    var id: Int = 0

    @Extract
    var benefit: Int = -1
}
