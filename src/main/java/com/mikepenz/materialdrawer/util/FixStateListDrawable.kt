package com.mikepenz.materialdrawer.util

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet

/**
 * Create a new instance
 *
 * @param drawable         the normal drawable, shown in normal state
 * @param selectedDrawable the selected drawable, shown in selected state
 * @param color            the tint colors to apply
 */
class FixStateListDrawable(
    drawable: Drawable,
    selectedDrawable: Drawable,
    private var color: ColorStateList?
) : StateListDrawable() {

    init {
        // mutate() gives this drawable its own state, so the color filter set on state changes
        // does not leak into other drawables that share the same source.
        val mutableDrawable = drawable.mutate()
        val secondMutableDrawable = selectedDrawable.mutate()
        // StateListDrawable uses the first state that matches. The selected entry must come before
        // the wildcard, or the wildcard would match every state and hide it.
        addState(intArrayOf(android.R.attr.state_selected), secondMutableDrawable)
        addState(StateSet.WILD_CARD, mutableDrawable)
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        val tintColors = color
        if (tintColors != null) {
            // The tint is chosen for the current state, falling back to the default color. SRC_IN
            // keeps the drawable's shape and replaces its color.
            super.setColorFilter(tintColors.getColorForState(stateSet, tintColors.defaultColor), PorterDuff.Mode.SRC_IN)
        }
        return super.onStateChange(stateSet)
    }

    override fun isStateful(): Boolean {
        // Always reported as stateful, so onStateChange runs on every state change and the tint is
        // reapplied.
        return true
    }

    /**
     * Create a new instance
     *
     * @param drawable the drawable (will be shown in both normal & selected state)
     * @param color    the tint colors to apply
     */
    constructor(
        drawable: Drawable,
        color: ColorStateList?
    ) : this(drawable, drawable, color)
}
