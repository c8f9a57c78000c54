/*
 * Holds a building id and its resource amounts, each -1 until extracted.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Represents an alliance building with its resource amounts.
 */
class AllianceBuildingWithResources {
    @Extract
    var id = -1

    @Extract
    var r1Amount = -1

    @Extract
    var r2Amount = -1

    @Extract
    var r3Amount = -1

    @Extract
    var r5Amount = -1

    @Extract
    var r6Amount = -1

    @Extract
    var r7Amount = -1

    @Extract
    var r8Amount = -1

    @Extract
    var buildingID = -1

    /**
     * Index n holds rnAmount, so r5Amount sits at index 5. Slots 0 and 4 are always 0.
     */
    val resourceArray: IntArray
        get() = intArrayOf(0, r1Amount, r2Amount, r3Amount, 0, r5Amount, r6Amount, r7Amount, r8Amount)
}
