/*
 * Holds the fields its extractor fills: the ints start at -1 except habitatCount at 0, and
 * playerNick starts null.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkRegionControlItem {

    @Extract
    var id = -1

    @Extract
    var regionId = -1

    @Extract
    var type = -1

    @Extract
    var percentage = -1

    @Extract
    var playerId = -1

    @Extract
    var allianceId = -1

    @Extract
    var habitatCount = 0

    @Extract
    var playerNick: String? = null

}
