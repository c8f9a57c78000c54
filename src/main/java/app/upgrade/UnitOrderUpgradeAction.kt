package app.upgrade

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.habitat.HabitatUnitOrderList
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

/**
 * Same dialog flow as the castle upgrade, but ids come from the unit order list on every read.
 */
class UnitOrderUpgradeAction(
    override val interactor: FinishRequester,
    private val unitOrder: HabitatUnitOrderList,
    private val castle: CastleActionController?,
    override val successAction: ResultCallback<Any?>,
    override val failureAction: ResultCallback<Any?>
) : PremiumFinishFactory {

    /**
     * Read from unitOrder each time rather than copied, so later changes to the list show up here.
     */
    override val upgradeIds: Array<String>
        get() = unitOrder.unitOrderIdArray

    override fun getTitle(): DialogArgs = DialogArgs(StringIds.unitOrderFinishTitle)

    override val messageId: Int get() = DrawableIds.unitOrderFinishMessage

    override val labelId: Int get() = DrawableIds.unitOrderFinishLabel

    /**
     * Nothing happens when castle is null, and cancelAction is never passed on.
     */
    override fun performUpgrade(id: Int, level: Int, okAction: Action, cancelAction: Action?) {
        castle?.confirmUnitOrderFinish(id, level, okAction)
    }
}
