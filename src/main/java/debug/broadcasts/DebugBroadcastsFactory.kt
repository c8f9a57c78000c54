/*
 * Holds one instance each of three debug broadcast items. registerAll registers them all on a
 * session, and printUsage logs an adb broadcast command for each item's action.
 */
package debug.broadcasts

import app.support.GameSession
import app.log.Logger

class DebugBroadcastsFactory {
    companion object {
    }

    private val items = listOf(
        RegistrationBroadcastItem(),
        ForceSessionUpdateBroadcastItem(),
        InstructionsBroadcastItem(),
    )

    fun printUsage() {
        Logger.tag("DebugBroadcastsFactory").info("You can use these debug intents")
        for (it in items) {
            Logger.tag("DebugBroadcastsFactory").info("adb shell am broadcast -a %s", it.action)
        }
    }

    fun registerAll(bkContext: GameSession) {
        for (it in items) {
            it.register(bkContext)
        }
    }
}
