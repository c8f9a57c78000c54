/*
 * Collects the order id of each mission in this list into a new array of the same size, keeping
 * list order.
 */
package com.dorrefen.bk.model.alliance

import com.dorrefen.bk.model.habitat.MissionListBase

class AllianceBuildingUpgradeList : MissionListBase {
    constructor() : super()

    constructor(capacity: Int) : super(capacity)

    fun getIds(): Array<String> {
        val itemCount = this.size()
        val ids: Array<String> = Array(itemCount) { "" }
        for (i in 0 until itemCount)
        {
            ids[i] = this.get(i).orderId
        }

        return ids
    }
}
