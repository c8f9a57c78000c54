/*
 * Creates new GaugeDrawables from the held gauge view's context on each call.
 */
package com.dorrefen.bk.view

internal class BkGaugeViewGaugeDrawablesClosure2(private val view: BkGaugeView) : () -> BkGaugeView.GaugeDrawables {
    override fun invoke() = BkGaugeView.GaugeDrawables(view.context)
}
