@file:JvmName("DrawerColors")

package com.mikepenz.materialdrawer.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * The drawer's divider colour: the theme's foreground colour at 12% opacity.
 */
fun getDividerColor(ctx: Context): Int {
    val attrs = ctx.obtainStyledAttributes(intArrayOf(android.R.attr.colorForeground))
    val foreground = attrs.getColor(0, Color.BLACK)
    attrs.recycle()
    return ColorUtils.setAlphaComponent(foreground, 0x1F)
}

/**
 * The header title's text colour: the theme's secondary text colour.
 */
fun getHeaderTextColor(ctx: Context): ColorStateList {
    val attrs = ctx.obtainStyledAttributes(intArrayOf(android.R.attr.textColorSecondary))
    val colors = attrs.getColorStateList(0)
    attrs.recycle()
    return colors ?: ColorStateList.valueOf(Color.GRAY)
}
