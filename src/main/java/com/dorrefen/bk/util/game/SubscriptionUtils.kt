/*
 * Mirrors the global-building flow for subscriptions. It loads the PlayerSubscription records for
 * the ids on the io scheduler, matches them to the GameModel's pass packages and concatenates
 * their non-empty modifierArray values into one IntArray. A null session or game model, or no ids,
 * gives an empty array.
 */
package com.dorrefen.bk.util.game

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.PassPackage
import com.dorrefen.bk.model.server.PlayerSubscription
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils
import com.dorrefen.bk.util.collections.ArrayUtils
import app.model.collections.GameModel
import io.reactivex.Maybe
import app.errors.SchedulerProvider

object SubscriptionUtils {

    fun getPlayerSubscriptionModifiersMaybe(session: Session?,
                                            gameModel: GameModel?,
                                            playerSubscriptionIds: Array<String>,
                                            schedulerProvider: SchedulerProvider): Maybe<IntArray> {
        return Maybe.just(playerSubscriptionIds)
                .subscribeOn(schedulerProvider.ioScheduler)
                .flatMap { playerSubscriptions ->
                    if (session == null || playerSubscriptions.isEmpty()) {
                        // Without a session or ids, no database query is made.
                        Maybe.just(emptyList<PlayerSubscription>())
                    } else {
                        session.database.loadPlayerSubscriptions(*playerSubscriptions) as Maybe<List<PlayerSubscription>>
                    }
                }
                .flatMap { playerSubscriptions ->
                    if (playerSubscriptions.isNotEmpty() && gameModel != null) {
                            val passPackageList = gameModel.passPackageList
                            // The concatenation follows the order of collectPassPackages. For
                            // example, packages with [5] and [6,7] give [5,6,7].
                            val finalModifiers = PlayerBuildingUtils.collectPassPackages(playerSubscriptions, passPackageList).filterIsInstance<PassPackage>()
                                    .filter { it.modifierArray.isNotEmpty() }
                                    .fold(intArrayOf()) { acc, b -> ArrayUtils.concatAll(acc, b.modifierArray) }
                            Maybe.fromCallable { finalModifiers }

                    } else {

                        // This branch emits an empty array rather than completing without a value.
                        Maybe.fromCallable { intArrayOf() }
                    }
                }
    }
}
