/*
 * Adapts a unit order to the speedup contract, using the no-op setState from
 * AbstractSpeedUpFactory. startSpeedup shows the gold prompt and speedUp shows the repeat prompt,
 * both with the unit order itself. Each prompt call is skipped when there is no controller. isFree
 * and canSpeedUp always return false.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.habitat.HabitatUnitOrder
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs
import app.support.DrawableIds
import app.support.StringIds

class UnitSpeedUpFactory(
    private val interactor: SpeedupCallback,
    private val unitOrder: HabitatUnitOrder,
    private val castleActions: CastleActionController?,
    private val successAction: ResultCallback<Any?>,
    private val failureAction: ResultCallback<Any?>
) : AbstractSpeedUpFactory() {

    /**
     * Only ok is forwarded; the cancel action is dropped.
     */
    override fun startSpeedup(x: Int, y: Int, ok: Action, cancel: Action?) {
        castleActions?.showUnitOrderGoldPrompt(unitOrder, x, y, ok)
    }

    override fun speedUp(x: Int, y: Int, ok: Action) {
        castleActions?.showUnitOrderRepeatPrompt(unitOrder, x, y, ok)
    }

    override fun getFinishListener(): ResultCallback<Any?>? = successAction

    override fun getSpeedupCallbacks(): SpeedupCallback? = interactor

    override fun getMinLevel(): Int = DrawableIds.unitMinLevel

    override fun getMaxLevel(): Int = DrawableIds.unitMaxLevel

    override fun getCancelListener(): ResultCallback<Any?>? = failureAction

    override fun getPremiumTitle(): DialogArgs {
        // The title takes the unit's name, or empty when there is no unit, and the ordered amount
        // as its number.
        return DialogArgs(
            StringIds.unitSpeedupTitle,
            DialogArgs.TextProvider { context -> unitOrder.unit?.getName(context).orEmpty() },
            unitOrder.amount
        )
    }

    override fun getName(): String = unitOrder.orderId

    /**
     * Instant exactly when the order is behind schedule.
     */
    override fun isInstant(): Boolean = unitOrder.isBehindSchedule

    override fun isFree(): Boolean = false

    override fun canSpeedUp(): Boolean = false
}
