/*
 * Same as BuildingSpeedUpFactory, with an upgrade listener added and setState sent somewhere else.
 * getUpgradeListener returns the extra infoAction. setState no longer sends "finish" or "speedup"
 * to successAction; it passes the raw UpgradeState to onEmptyRequestInformation.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController

class BuildingSpeedUpFactoryWithInfo(
    interactor: SpeedupCallback,
    defaultValues: DefaultValues?,
    habitat: OwnedHabitat?,
    player: Player2,
    actions: CastleActionController?,
    buildingUpgrade: UpgradableBuildingOrder,
    successAction: ResultCallback<Any?>,
    failureAction: ResultCallback<Any?>,
    private val infoAction: Action?,
    private val onEmptyRequestInformation: ResultCallback<Any?>
) : BuildingSpeedUpFactory(interactor, defaultValues, habitat, player, actions, buildingUpgrade, successAction, failureAction) {

    override fun getUpgradeListener(): Action? = infoAction

    /**
     * Replaces the parent's mapping completely; successAction gets nothing from this call.
     */
    override fun setState(upgradeState: UpgradeState) {
        onEmptyRequestInformation.accept(upgradeState)
    }
}
