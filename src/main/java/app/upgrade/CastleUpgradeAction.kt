package app.upgrade

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

/**
 * Wraps a fixed set of upgrade ids for the premium finish dialog; castle may be null, and then
 * confirming does nothing.
 */
class CastleUpgradeAction(
    override val interactor: FinishRequester,
    private val upgradesIds: Array<String>,
    private val castle: CastleActionController?,
    override val successAction: ResultCallback<Any?>,
    override val failureAction: ResultCallback<Any?>
) : PremiumFinishFactory {

    override val upgradeIds: Array<String>
        get() = upgradesIds

    override fun getTitle(): DialogArgs = DialogArgs(StringIds.upgradeFinishTitle)

    override val messageId: Int get() = DrawableIds.upgradeFinishMessage

    override val labelId: Int get() = DrawableIds.upgradeFinishLabel

    /**
     * cancelAction is ignored; only okAction reaches the castle confirmation, and level passes
     * through unchanged.
     */
    override fun performUpgrade(id: Int, level: Int, okAction: Action, cancelAction: Action?) {
        castle?.confirmUpgradeFinish(id, level, okAction)
    }
}
