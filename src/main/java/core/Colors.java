package core;

import com.dorrefen.bk.R;

/**
 * Colour ids of the game screen.
 */
public final class Colors {
    public static final int toolbarTitle = R.color.toolbar_title;

    private Colors() {
    }
}
