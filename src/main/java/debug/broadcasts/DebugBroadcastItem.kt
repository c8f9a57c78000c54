package debug.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.support.BkContext

/**
 * Base for a debug hook bound to one intent action; subclasses supply the action and react in
 * handleBroadcast.
 */
abstract class DebugBroadcastItem {
    abstract val action: String

    private var registeredContext: BkContext? = null

    /**
     * The receiver hands subclasses the BkContext saved at registration, not the Context Android
     * passes in.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handleBroadcast(registeredContext, intent)
        }

    }

    protected abstract fun handleBroadcast(context: BkContext?, intent: Intent?)

    open fun register(bkContext: BkContext) {
        registeredContext = bkContext
        // Not exported, so only broadcasts allowed to reach non-exported receivers arrive here.
        ContextCompat.registerReceiver(
            bkContext,
            receiver,
            IntentFilter(action),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
}
