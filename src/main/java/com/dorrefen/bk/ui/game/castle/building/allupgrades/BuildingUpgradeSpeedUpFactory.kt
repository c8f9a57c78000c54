/*
 * Makes building speed-ups from the given callbacks and habitat data, using BuildingSpeedUpFactory
 * for all of them. The only addition is an analytics event each time the upgrade state is set.
 */
package com.dorrefen.bk.ui.game.castle.building.allupgrades

import app.analytics.TrackerSet
import app.callback2.ResultCallback
import app.support.GameSession
import com.dorrefen.bk.ext.ResourceManager
import tracking.AnalyticsEvent
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController
import com.dorrefen.bk.ui.game.castle.speedupfactories.BuildingSpeedUpFactory
import com.dorrefen.bk.ui.game.castle.speedupfactories.UpgradeState
import com.dorrefen.bk.ui.game.castle.speedupfactories.SpeedupCallback

class BuildingUpgradeSpeedUpFactory(
    interactor: SpeedupCallback,
    values: DefaultValues?,
    habitat: OwnedHabitat?,
    player: Player2,
    cellFactory: CastleActionController?,
    buildingUpgrade: UpgradableBuildingOrder,
    successAction: ResultCallback<Any?>,
    failureAction: ResultCallback<Any?>
) : BuildingSpeedUpFactory(interactor, values, habitat, player, cellFactory, buildingUpgrade, successAction, failureAction) {

    override fun setState(upgradeState: UpgradeState) {
        // For example, UpgradeState.COMPLETE sends "finish" and any other state sends "speedup".
        // Nothing is sent when no tracker set is available.
        tracker()?.track(AnalyticsEvent(if (upgradeState == UpgradeState.COMPLETE) "finish" else "speedup"))
    }

    /** The application's trackers; none while no application context is known. */
    private fun tracker(): TrackerSet? = GameSession.from(ResourceManager.getInstance().context)?.trackerSet
}
