package app;

import com.dorrefen.bk.R;

/**
 * Color resource ids that the code names; each is the color of that name in R.
 * They are compile-time constants, so a switch can use them.
 */
public abstract class ColorIds {
    public static final int fabInactive = R.color.fabInactive;
    public static final int fabInactivePressed = R.color.fabInactivePressed;
    public static final int fabNormal = R.color.fabNormal;
    public static final int fabPressed = R.color.fabPressed;
}
