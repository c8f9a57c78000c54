/*
 * Describes one exchange pairing: a source resource with its available amount and drawable, plus a
 * replaceable target that carries the rate.
 */
package com.dorrefen.bk.ui.main.gemstone.exchange

data class ExchangeItem(
    val exchangeFromResourceId: Int,
    val exchangeFromAvailableAmount: Int,
    val exchangeFromResourceDrawable: Int,
    var exchangeTo: ExchangeToItem
) {
    data class ExchangeToItem(
        val resourceId: Int,
        val rate: Int,
        val availableAmount: Int,
        val resourceDrawable: Int
    )
}
