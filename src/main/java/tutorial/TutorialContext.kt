package tutorial

import app.support.GameSession

/**
 * The session a tutorial run belongs to.
 */
class TutorialContext(val session: GameSession)
