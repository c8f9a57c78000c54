/*
 * A mass action built with 11 that always has a count of 0. Its menu text comes from one of two
 * string keys, chosen by isActive. It is ready only when both allowed and isActive are true; if
 * either is false it is not ready.
 */
package massaction

import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction
import dialog.DialogArgs
import app.support.DrawableIds
import app.support.StringKeys
class ConditionalMassAction(value: DefaultValues, threshold: Int, private val allowed: Boolean, private val isActive: Boolean) : MassAction(value, threshold, 11) {

    override fun getCount(): Int = 0

    override fun getLimit(): Int = DrawableIds.conditionalMassActionIcon

    override fun getCapacity(): Int = StringKeys.conditionalMassActionName

    override fun buildMenuItem(): DialogArgs {
        return if (!isActive) {
            DialogArgs(StringKeys.conditionalMassActionInactive)
        } else DialogArgs(StringKeys.conditionalMassActionActive)
    }

    override fun isReady(): Boolean {
        return allowed && isActive
    }

    companion object
}
