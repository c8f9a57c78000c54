package core;

import com.dorrefen.bk.R;

/**
 * Layout ids of the game screen.
 */
public final class Layouts {
    public static final int gameActivity = R.layout.game_activity;

    private Layouts() {
    }
}
