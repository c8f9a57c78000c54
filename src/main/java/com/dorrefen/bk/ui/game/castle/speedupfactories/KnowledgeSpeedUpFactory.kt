/*
 * Adapts a knowledge order to the speedup contract, using the no-op setState from
 * AbstractSpeedUpFactory. Both prompts need the order's knowledge and a controller; if either is
 * missing, nothing is shown. The title is only the given resource id. isFree, canSpeedUp and
 * isRunning always return false. isInstant follows the order's isBehindSchedule flag.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs
import app.support.DrawableIds

class KnowledgeSpeedUpFactory(
    private val titleResId: Int,
    private val interactor: SpeedupCallback,
    private val knowledgeOrder: HabitatKnowledgeOrder,
    private val castleActions: CastleActionController?,
    private val successAction: ResultCallback<Any?>,
    private val failureAction: ResultCallback<Any?>
) : AbstractSpeedUpFactory() {

    /**
     * Shows the research prompt; the cancel action is dropped.
     */
    override fun startSpeedup(x: Int, y: Int, ok: Action, cancel: Action?) {
        knowledgeOrder.knowledge?.let { knowledge ->
            castleActions?.showKnowledgeResearchPrompt(knowledge, x, y, ok)
        }
    }

    override fun speedUp(x: Int, y: Int, ok: Action) {
        knowledgeOrder.knowledge?.let { knowledge ->
            castleActions?.showKnowledgeGoldPrompt(knowledge, x, y, ok)
        }
    }

    override fun getFinishListener(): ResultCallback<Any?>? = successAction

    override fun getSpeedupCallbacks(): SpeedupCallback? = interactor

    override fun getMinLevel(): Int = DrawableIds.knowledgeMinLevel

    override fun getMaxLevel(): Int = DrawableIds.knowledgeMaxLevel

    override fun getCancelListener(): ResultCallback<Any?>? = failureAction

    override fun getPremiumTitle(): DialogArgs = DialogArgs(titleResId)

    override fun getName(): String = knowledgeOrder.orderId

    /**
     * Returns the knowledge's buildSpeedupCost, or -1 when there is no knowledge; getTargetLevel
     * returns the same value.
     */
    override fun getLevel(): Int = knowledgeOrder.knowledge?.buildSpeedupCost ?: -1

    override fun isRunning(): Boolean = false

    override fun getTargetLevel(): Int = knowledgeOrder.knowledge?.buildSpeedupCost ?: -1

    /**
     * True when the order is behind schedule.
     */
    override fun isInstant(): Boolean = knowledgeOrder.isBehindSchedule

    override fun isFree(): Boolean = false

    override fun canSpeedUp(): Boolean = false
}
