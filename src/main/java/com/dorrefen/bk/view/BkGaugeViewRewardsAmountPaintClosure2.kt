/*
 * Each call yields a new TextPaint with anti-aliasing on.
 */
package com.dorrefen.bk.view

import android.text.TextPaint

internal object BkGaugeViewRewardsAmountPaintClosure2 : () -> TextPaint {
    override fun invoke(): TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
}
