package tutorial

import com.dorrefen.bk.net.ServerRequestHandler

/**
 * The start screen's tutorial runner. The tutorial itself starts in the game screen, from the
 * flag the login stores, so nothing has to be loaded here and the game opens at once.
 */
class TutorialHelper : TutorialRunner {
    override fun start(handler: ServerRequestHandler, context: TutorialContext, onReady: () -> Unit) {
        onReady()
    }
}
