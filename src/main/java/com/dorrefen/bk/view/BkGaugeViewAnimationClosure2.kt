/*
 * Creates a new GaugeAnimation for the held gauge view on each call.
 */
package com.dorrefen.bk.view

internal class BkGaugeViewAnimationClosure2(private val view: BkGaugeView) : () -> BkGaugeView.GaugeAnimation {
    override fun invoke(): BkGaugeView.GaugeAnimation = BkGaugeView.GaugeAnimation(view)
}
