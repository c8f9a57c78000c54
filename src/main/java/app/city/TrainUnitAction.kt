/*
 * Supplies the PremiumUpgradeFactory values for a count of one unit: fixed drawable ids, a title
 * from one string key, and the interactor and result callbacks returned as given. getLevel scales
 * the unit's cost by the count. moveTo builds a formatted message and shows it through the
 * optional controller's alert.
 */
package app.city

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

class TrainUnitAction(private val interactor: UpgradeRequester, private val view: CastleActionController?, private val habitat: OwnedHabitat, private val unit: Unit, private val unitCount: Int, private val successAction: ResultCallback<*>, private val failureAction: ResultCallback<*>) : PremiumUpgradeFactory {

    override fun getPlayer(): ResultCallback<*>? {
        return successAction
    }

    override fun getStatus(): UpgradeRequester? {
        return interactor
    }

    override fun getAlliance(): ResultCallback<*>? {
        return failureAction
    }

    override fun getX(): Int {
        return DrawableIds.z6
    }

    override fun getY(): Int {
        return DrawableIds.B6
    }

    override fun getCount(): Int {
        return DrawableIds.y6
    }

    override fun getRegion(): DialogArgs? {
        return DialogArgs(StringKeys.x0)
    }

    override fun getName(): String? {
        return ""
    }

    override fun getId(): Int {
        return 0
    }

    override fun isActive(): Boolean {
        return false
    }

    override fun getLevel(): Int {
        // Returns -1 when the habitat cannot queue units; otherwise, for example, 5 units at a
        // speed-up cost of 3 give 15.
        return if (habitat.canQueueUnits()) unitCount * unit.buildSpeedupCost else -1
    }

    override fun isLocked(): Boolean {
        return false
    }

    override fun isVisible(): Boolean {
        return false
    }


    override fun moveTo(x: Int, y: Int, okAction: Action) {
        // One argument object is built once and placed in both name slots of the message.
        val unitName = DialogArgs.DialogArg(StringKeys.Uc)
        // The format arguments are y and the unit name, then x and the unit name. y is also passed
        // as the third showAlert argument.
        val message = DialogArgs(StringKeys.Kw, y, unitName, x, unitName)
        // The title reuses the key that getRegion returns; a null controller skips the alert, so
        // okAction is never run.
        view?.showAlert(DialogArgs(StringKeys.x0), message, y, okAction)
    }
}
