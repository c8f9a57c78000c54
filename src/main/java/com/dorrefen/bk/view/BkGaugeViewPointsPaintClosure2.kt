/*
 * Builds a fresh anti-aliased TextPaint on every invocation.
 */
package com.dorrefen.bk.view

import android.text.TextPaint

internal object BkGaugeViewPointsPaintClosure2 : () -> TextPaint {
    override fun invoke(): TextPaint {
        return TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    }
}
