/*
 * Country creation order whose name and region ids both default to empty.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerCountryCreationOrder : BkServerOrder() {

    @Extract
    var name = ""
    @Extract
    var regionInfoArray = IntArray(0)
}
