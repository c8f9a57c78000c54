/*
 * Base class for debug broadcast hooks. Each subclass names an action, and register listens for
 * that action on the given GameSession. Each matching intent is passed to handleBroadcast together
 * with that session.
 */
package debug.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.support.GameSession

abstract class DebugBroadcastItem {
    abstract val action: String

    private var registeredContext: GameSession? = null

    /**
     * The receiver hands subclasses the GameSession saved at registration, not the Context Android
     * passes in.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handleBroadcast(registeredContext, intent)
        }

    }

    protected abstract fun handleBroadcast(context: GameSession?, intent: Intent?)

    open fun register(bkContext: GameSession) {
        // Stored before registering so the receiver can pass it along from the first broadcast on.
        registeredContext = bkContext
        bkContext.registerReceiver(
            receiver,
            IntentFilter(action),
            Context.RECEIVER_NOT_EXPORTED
        )
    }
}
