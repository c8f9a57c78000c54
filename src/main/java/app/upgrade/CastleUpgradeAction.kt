/*
 * Adapts a castle upgrade to PremiumFinishFactory. Its getters hand back the constructor's
 * requester and upgrade ids. getOwner yields the success callback and getCurrentAlliance the
 * failure callback. The dialog getters return fixed entries from StringIds and DrawableIds.
 * Confirmation goes to the castle controller's gold-upgrade prompt.
 */
package app.upgrade

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

class CastleUpgradeAction(
    private val interactor: FinishRequester,
    private val upgradesIds: Array<String>,
    private val castle: CastleActionController?,
    private val successAction: ResultCallback<Any?>,
    private val failureAction: ResultCallback<Any?>
) : PremiumFinishFactory {

    override fun getHabitatSet(): FinishRequester = interactor

    override fun getOwner(): ResultCallback<Any?> = successAction

    override fun getCurrentAlliance(): ResultCallback<Any?> = failureAction

    override fun getNames(): Array<String> = upgradesIds

    override fun getResources(): DialogArgs = DialogArgs(StringIds.upgradeFinishTitle)

    override fun getMinUnits(): Int = DrawableIds.upgradeFinishMessage

    override fun getMaxUnits(): Int = DrawableIds.upgradeFinishLabel

    override fun setRange(id: Int, level: Int, okAction: Action, cancelAction: Action?) {
        // cancelAction is ignored. With a null castle, no prompt appears and okAction is not run
        // from here.
        castle?.showGoldUpgradePrompt(id, level, okAction)
    }

    /** No cancel action; the plain confirmation only runs okAction. */
    override fun getLocation(): Action? = null
}
