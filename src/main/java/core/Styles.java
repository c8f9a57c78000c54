package core;

import com.dorrefen.bk.R;

/**
 * Style ids of the game screen.
 */
public final class Styles {
    public static final int gameTheme = R.style.AppTheme;

    private Styles() {
    }
}
