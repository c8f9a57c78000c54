/*
 * Adds lord value views, inflated from their builders, to the inherited primary flow, which is
 * centred horizontally and made visible; the two layout hooks do nothing.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall

import android.content.Context
import android.view.Gravity
import android.view.View
import com.dorrefen.bk.view.BkValuesView
import massaction2.ValueCellBase

class RecallLordsSection : ValueCellBase() {
    fun onPrepareLayout(context: Context) {
    }

    fun onInitLayout(context: Context) {
    }


    fun addLordView(context: Context, lordBuilder: BkValuesView.ValueItem) {
        val lordView = lordBuilder.inflateView(context)
        primaryFlow!!.setGravity(Gravity.CENTER_HORIZONTAL)
        val flowLayout = primaryFlow
        flowLayout?.let {
            it.visibility = View.VISIBLE
            it.addView(lordView)
        }
    }
}
