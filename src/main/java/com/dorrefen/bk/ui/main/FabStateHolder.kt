/*
 * Picks one of three fixed FabState values for a floating action button from three flags; the
 * states are built once in the constructor and createState returns those same instances.
 */
package com.dorrefen.bk.ui.main

import app.callback2.Action
import app.support.DrawableIds
import app.support.StringIds

class FabStateHolder(
    startLabelResId: Int = StringIds.x0,
    finishLabelResId: Int = StringIds.t0,
    startIconResId: Int = DrawableIds.pt,
    finishIconResId: Int = DrawableIds.e5,
    startAction: Action,
    finishAction: Action,
) {

    private val noAction = FabState(-1, -1, null)
    private val startAction = FabState(startLabelResId, startIconResId, startAction)
    private val finishAction = FabState(finishLabelResId, finishIconResId, finishAction)

    /**
     * showPlan with actionAllowed wins over trashAllowed: (true, true, true) gives the start
     * state, (true, false, true) the finish state.
     */
    fun createState(showPlan: Boolean, actionAllowed: Boolean, trashAllowed: Boolean): FabState {
        return when {
            showPlan && actionAllowed -> startAction
            trashAllowed -> finishAction
            else -> noAction
        }
    }

    class FabState(val labelResId: Int, val iconResId: Int, val action: Action?) {
        val isValid: Boolean
            get() = labelResId != -1 && action != null
    }
}
