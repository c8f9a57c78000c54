package com.dorrefen.bk.view

internal object BkGaugeViewMeasurementsClosure2 : () -> BkGaugeView.Measurements {
    override fun invoke(): BkGaugeView.Measurements {
        // A new, empty measurements object for each call.
        return BkGaugeView.Measurements()
    }
}
