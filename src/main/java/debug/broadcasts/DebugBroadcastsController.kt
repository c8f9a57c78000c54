/*
 * Registers all debug broadcast items on a session and logs their adb commands, but only while the
 * enabled flag is set.
 */
package debug.broadcasts

import app.support.GameSession

class DebugBroadcastsController {
    private var enabled = false
    private val factory = DebugBroadcastsFactory()

    fun start(bkContext: GameSession) {
        if (!enabled) {
            return
        }

        factory.registerAll(bkContext)
        factory.printUsage()
    }
}
