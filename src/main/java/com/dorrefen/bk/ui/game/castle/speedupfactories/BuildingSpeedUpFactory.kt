/*
 * Adapts a building upgrade order to the SpeedupFactory contract. Both prompts go to the
 * CastleActionController with the order's building. The eligibility checks pass the habitat's
 * building queue to the order. One successAction serves as the finish listener and also receives a
 * state name from setState. Nothing happens in a prompt method when the order has no building or
 * when there is no controller.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs
import app.support.DrawableIds
import app.support.StringIds

open class BuildingSpeedUpFactory(
    private val interactor: SpeedupCallback,
    private val defaultValues: DefaultValues?,
    private val habitat: OwnedHabitat?,
    private val player: Player2,
    private val castleActions: CastleActionController?,
    private val buildingUpgrade: UpgradableBuildingOrder,
    private val successAction: ResultCallback<Any?>,
    private val failureAction: ResultCallback<Any?>
) : SpeedupFactory {

    /**
     * Shows the deposit prompt and forwards both ok and cancel.
     */
    override fun startSpeedup(x: Int, y: Int, ok: Action, cancel: Action?) {
        buildingUpgrade.building?.let { building ->
            castleActions?.showBuildingDepositPrompt(building, x, y, ok, cancel)
        }
    }

    /**
     * Shows the gold prompt; there is no cancel action on this path.
     */
    override fun speedUp(x: Int, y: Int, ok: Action) {
        buildingUpgrade.building?.let { building ->
            castleActions?.showBuildingGoldPrompt(building, x, y, ok)
        }
    }

    override fun setState(upgradeState: UpgradeState) {
        // COMPLETE maps to "finish" and SPEED_UP to "speedup"; the name goes to the same callback
        // that getFinishListener returns.
        val stateName = if (upgradeState == UpgradeState.COMPLETE) "finish" else "speedup"
        successAction.accept(stateName)
    }

    override fun getFinishListener(): ResultCallback<Any?>? = successAction

    override fun getSpeedupCallbacks(): SpeedupCallback? = interactor

    override fun getMinLevel(): Int = DrawableIds.buildingMinLevel

    override fun getMaxLevel(): Int = DrawableIds.buildingMaxLevel

    override fun getCancelListener(): ResultCallback<Any?>? = failureAction

    override fun getName(): String = buildingUpgrade.orderId

    override fun getPremiumTitle(): DialogArgs {
        val building = buildingUpgrade.building
        // The name comes from a provider that runs only once a context is given; a missing
        // building gives an empty name and level 0.
        return DialogArgs(
            StringIds.buildingSpeedupTitle,
            DialogArgs.TextProvider { context -> building?.getName(context).orEmpty() },
            building?.level ?: 0
        )
    }

    /**
     * A null habitat passes a null queue on to the order.
     */
    override fun isInstant(): Boolean = buildingUpgrade.canBeUpgraded(habitat?.buildingQueue)

    override fun isFree(): Boolean = buildingUpgrade.canFinishForFree(habitat?.buildingQueue, defaultValues, player)

    /**
     * Returns false when there is no habitat or queue; otherwise it returns the order's
     * isUpgradeBlocked result for that queue.
     */
    override fun canSpeedUp(): Boolean = habitat?.buildingQueue?.let { buildingUpgrade.isUpgradeBlocked(it) } ?: false
}
