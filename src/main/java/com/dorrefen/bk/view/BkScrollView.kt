package com.dorrefen.bk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that reports every scroll change (new x, new y, old x, old y) to one listener.
 */
open class BkScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var scrollChangedListener: ((Int, Int, Int, Int) -> Unit)? = null

    /**
     * Replaces the listener; null stops the reports.
     */
    fun setScrollChangedListener(listener: ((Int, Int, Int, Int) -> Unit)?) {
        scrollChangedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedListener?.invoke(l, t, oldl, oldt)
    }
}
