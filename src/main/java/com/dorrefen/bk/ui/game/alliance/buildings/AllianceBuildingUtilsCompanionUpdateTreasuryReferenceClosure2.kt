/*
 * Turns an entry's building ID into an observable of the matching alliance building from the game
 * model, or a new empty AllianceBuilding when none matches, so nothing null is emitted.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import app.model.collections.GameModel
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.AllianceBuildingWithResources
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class AllianceBuildingUtilsCompanionUpdateTreasuryReferenceClosure2(
    private val gameModel: GameModel
) : (AllianceBuildingWithResources) -> ObservableSource<AllianceBuilding> {

    override operator fun invoke(
        it: AllianceBuildingWithResources
    ): ObservableSource<AllianceBuilding> {
        val building = gameModel.allianceBuildings.findById(it.buildingID) as AllianceBuilding?
        return Observable.fromCallable { building.toNonNullBuilding() }
    }

    private fun AllianceBuilding?.toNonNullBuilding(): AllianceBuilding {
        return this ?: AllianceBuilding()
    }

}
