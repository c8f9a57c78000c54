package massaction

import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction
import dialog.DialogArgs
import app.support.DrawableIds
import app.support.StringKeys
class ConditionalMassAction(value: DefaultValues, threshold: Int, private val allowed: Boolean, private val isActive: Boolean) : MassAction(value, threshold, 11) {

    /**
     * Always zero for this action, unlike the market action, which reads its count from the
     * default values.
     */
    override val count: Int
        get() = 0

    override val limit: Int
        get() = DrawableIds.conditionalMassActionIcon

    override val capacity: Int
        get() = StringKeys.conditionalMassActionName

    override fun buildMenuItem(): DialogArgs {
        return if (!isActive) {
            DialogArgs(StringKeys.conditionalMassActionInactive)
        } else DialogArgs(StringKeys.conditionalMassActionActive)
    }

    override fun isReady(): Boolean {
        // Ready only when it is both allowed and active; the menu item reflects the active flag
        // alone.
        return allowed && isActive
    }

    companion object
}
