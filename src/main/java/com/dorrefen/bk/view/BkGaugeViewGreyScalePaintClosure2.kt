/*
 * Returns a new, unconfigured Paint object on every call.
 */
package com.dorrefen.bk.view

import android.graphics.Paint

internal object BkGaugeViewGreyScalePaintClosure2 : () -> Paint {
    override fun invoke(): Paint {
        return Paint()
    }
}
