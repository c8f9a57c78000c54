/*
 * Adapts a unit order to PremiumFinishFactory. Its getters hand back the constructor's requester
 * and callbacks: getOwner yields success and getCurrentAlliance failure. The dialog getters return
 * fixed unit-order entries from StringIds and DrawableIds. Confirmation is routed to the castle
 * controller's recruit gold prompt.
 */
package app.upgrade

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.habitat.HabitatUnitOrderList
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

class UnitOrderUpgradeAction(
    private val interactor: FinishRequester,
    private val unitOrder: HabitatUnitOrderList,
    private val castle: CastleActionController?,
    private val successAction: ResultCallback<Any?>,
    private val failureAction: ResultCallback<Any?>
) : PremiumFinishFactory {

    override fun getHabitatSet(): FinishRequester = interactor

    override fun getOwner(): ResultCallback<Any?> = successAction

    override fun getCurrentAlliance(): ResultCallback<Any?> = failureAction

    /**
     * The names are read from the order list on each call rather than stored at construction.
     */
    override fun getNames(): Array<String> = unitOrder.unitNames

    override fun getResources(): DialogArgs = DialogArgs(StringIds.unitOrderFinishTitle)

    override fun getMinUnits(): Int = DrawableIds.unitOrderFinishMessage

    override fun getMaxUnits(): Int = DrawableIds.unitOrderFinishLabel

    override fun setRange(id: Int, level: Int, okAction: Action, cancelAction: Action?) {
        // cancelAction is ignored. With a null castle, no prompt appears and okAction is not run
        // from here.
        castle?.showRecruitGoldPrompt(id, level, okAction)
    }

    /** No cancel action; the plain confirmation only runs okAction. */
    override fun getLocation(): Action? = null
}
