/*
 * Returns a new Paint with default settings on every call.
 */
package com.dorrefen.bk.view

import android.graphics.Paint

internal object BkGaugeViewBadgeBackgroundPaintClosure2 : () -> Paint {
    override fun invoke() = Paint()
}
