package com.dorrefen.bk.ui.game.alliance.buildings

import app.callback2.ResultCallback
import app.model.collections.GameModel
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter

/**
 * Presenter of the screen that lists every level of one alliance building with its costs; it
 * takes the request factory through onResult and starts the upgrades the player picks.
 */
interface CastleUpdate : LifecycleAwarePresenter, ResultCallback<RxNetHandlerFactory> {
    fun bind(session: Session?, model: GameModel, buildingId: Int)

    /** Flips the order of the listed buildings. */
    fun refreshViewData()

    fun startUpgrade(nextBuilding: AbstractUpgradableBuildingModelObject)

    fun startAllianceUpgrade(allianceBuildingUpgrade: AllianceBuildingUpgrade)
}
