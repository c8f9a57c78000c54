package core;

import com.dorrefen.bk.R;

/**
 * Drawable ids of the game screen's toolbar.
 */
public final class Drawables {
    public static final int backArrow = R.drawable.ic_arrow_left;
    public static final int drawerIcon = R.drawable.x_fab_menu_icon;
    public static final int drawerIconMirrored = R.drawable.x_fab_menu_icon;

    private Drawables() {
    }
}
