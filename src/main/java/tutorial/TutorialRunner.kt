package tutorial

import com.dorrefen.bk.net.ServerRequestHandler

/**
 * Runs what the tutorial needs after the login and before the game screen opens, then calls
 * [onReady].
 */
interface TutorialRunner {
    fun start(handler: ServerRequestHandler, context: TutorialContext, onReady: () -> Unit)
}
