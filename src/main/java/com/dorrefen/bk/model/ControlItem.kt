package com.dorrefen.bk.model

/**
 * One entry of a region's control list: an owner with its share of the region.
 */
interface ControlItem {
    var power: Int
    val id: Int
    val value: Int

    fun getLabel(): String
}
