package com.dorrefen.bk.ui.main;

import app.support.GameSession;

/**
 * Base of the game screen: an activity of the game that reaches the open game session.
 */
public abstract class BaseGameActivity extends BkBaseActivity {

    /**
     * The game session, or null when the application is not a game session.
     */
    public GameSession getSession2() {
        return getGameApplication();
    }
}
