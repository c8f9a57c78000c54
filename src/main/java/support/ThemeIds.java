package support;

import com.dorrefen.bk.R;

/**
 * Dialog themes by the names their users give them.
 */
public final class ThemeIds {

    public static final int TUTORIAL_THEME = R.style.TUTORIAL_THEME;

    private ThemeIds() {
    }
}
