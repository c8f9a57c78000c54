/*
 * Country upgrade order with country and region ids, both defaulting to -1.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerCountryUpgradeOrder : BkServerOrder() {

    @Extract
    var countryId = -1
    @Extract
    var regionInfoId = -1
}
