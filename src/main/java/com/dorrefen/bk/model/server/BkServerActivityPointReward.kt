/*
 * Reward record whose ints start at -1 and whose strings start empty until extracted.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerActivityPointReward {

    @Extract
    var id = -1

    @Extract
    var activityPointsNeeded = -1

    @Extract
    var amount = -1

    @Extract
    var content = ""

    @Extract
    var entityName = ""

}
