package app;

import com.dorrefen.bk.R;

/**
 * Drawable ids of the launcher icons the player can choose; each is the drawable of that name in R.
 */
public abstract class AppIconResources {
    public static final int appIconDefault = R.drawable.app_icon_default;
    public static final int appIconClassic = R.drawable.app_icon_classic;
    public static final int appIconBlue = R.drawable.app_icon_blue;
    public static final int appIconBlack = R.drawable.app_icon_black;
    public static final int appIconCastle1 = R.drawable.app_icon_castle1;
    public static final int appIconCastle2 = R.drawable.app_icon_castle2;
    public static final int appIconCastle3 = R.drawable.app_icon_castle3;
}
