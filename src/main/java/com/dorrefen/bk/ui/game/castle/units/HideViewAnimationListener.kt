/*
 * Sets the view to View.GONE once its animation ends, so the view also stops taking layout space
 * instead of just turning invisible.
 */
package com.dorrefen.bk.ui.game.castle.units

import android.view.View
import android.view.animation.Animation
import com.dorrefen.bk.view.AnimationListenerAdapter

class HideViewAnimationListener internal constructor(private val view: View) : AnimationListenerAdapter() {

    override fun onAnimationEnd(animation: Animation) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
    }
}
