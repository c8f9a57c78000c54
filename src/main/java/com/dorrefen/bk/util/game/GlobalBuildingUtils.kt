/*
 * Turns player building ids into one flat array of modifier ints. It loads the PlayerBuilding
 * records on the io scheduler, matches them to the GameModel's global buildings and concatenates
 * their modifierArray values. getBuildingData does the loading, and
 * getGlobalBuildingsModifiersMaybe chains the merge onto it. A null session or game model, or
 * empty input, yields an empty result.
 */
package com.dorrefen.bk.util.game

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.model.server.PlayerBuilding
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils
import com.dorrefen.bk.util.collections.ArrayUtils
import app.model.collections.GameModel
import io.reactivex.Maybe
import app.errors.SchedulerProvider

/**
 * Utility class to get the modifiers given by the player's global buildings
 */
object GlobalBuildingUtils {

    fun getBuildingData(session: Session?,
        getPlayerBuildingIds: Array<String>,
        schedulerProvider: SchedulerProvider): Maybe<List<PlayerBuilding>> =
            Maybe.just(getPlayerBuildingIds)
                    .subscribeOn(schedulerProvider.ioScheduler)
                    .flatMap { playerBuildings ->
                        if (session == null || playerBuildings.isEmpty()) Maybe.just(emptyList<PlayerBuilding>())
                        else session.database.loadPlayerBuildings(*playerBuildings) as Maybe<List<PlayerBuilding>>
                    }

    @JvmStatic
    fun getGlobalBuildingsModifiersMaybe(session: Session?,
        gameModel: GameModel?,
        playerBuildingIds: Array<String>,
        schedulerProvider: SchedulerProvider): Maybe<IntArray> =
            getBuildingData(session, playerBuildingIds, schedulerProvider)
                    .flatMap { playerBuildings ->
                        if (playerBuildings.isNotEmpty() && gameModel != null) {
                            val globalBuildingsList = gameModel.globalBuildings
                            // Only GlobalBuilding entries with non-empty modifiers are kept, and
                            // they are concatenated in order. For example, [1,2] and [3] give
                            // [1,2,3].
                            var finalModifiers = PlayerBuildingUtils.collectGlobalBuildings(playerBuildings, globalBuildingsList).filterIsInstance<GlobalBuilding>().filter { it.modifierArray.isNotEmpty() }
                                    .fold(intArrayOf()) { acc, b ->
                                        ArrayUtils.concatAll(acc, b.modifierArray)
                                    }
                            // The array is already computed at this point; fromCallable only wraps
                            // it.
                            Maybe.fromCallable { finalModifiers }
                        } else {
                            Maybe.fromCallable { intArrayOf() }
                        }
                    }
}
