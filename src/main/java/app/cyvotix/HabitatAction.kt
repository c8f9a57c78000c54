/*
 * Turns a habitat's state into nested dialog arguments and hands them, with a world id and a
 * confirmation action, to an optional troop action listener.
 */
package app.cyvotix

import app.callback2.Action
import app.callback2.ResultCallback
import dialog.DialogArgs
import app.support.StringIds
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import java.util.concurrent.TimeUnit

/**
 * Builds the dialog arguments for a habitat action and holds the actions to run on success or failure.
 */
open class HabitatAction(
        val interactor: IntCallback,
        private val habitat: OwnedHabitat,
        private val player: Player2,
        private val callback: TroopActionListener?,
        val successAction: Action,
        val failureAction: ResultCallback<Any?>
) {

    /**
     * Does nothing when no listener was given; otherwise the listener receives the request built
     * for the same world id.
     */
    fun perform(worldId: Int, okAction: Action) {
        callback?.onSingleAction(buildRequest(worldId), worldId, okAction)
    }

    fun buildRequest(worldId: Int): DialogArgs {
        val conditionCheckArgs = DialogArgs(StringIds.kb, worldId, player.gold)
        // The cooldown is kept in seconds, and toMinutes truncates, so 150 seconds shows as 2
        // minutes.
        val minutes = TimeUnit.SECONDS.toMinutes(habitat.restockResourcesCooldown.toLong())
        val cooldownArgs = DialogArgs(StringIds.Oe, minutes)
        // The outer args hold the condition args (world id and player gold) and the cooldown args
        // as its two parameters.
        return DialogArgs(StringIds.kv, conditionCheckArgs, cooldownArgs)
    }

    fun buildEmptyRequest(): DialogArgs {
        return DialogArgs(StringIds.jb)
    }

}
