/*
 * Fixed integer resource ids for three spacing sizes.
 */
package dimens;

public abstract class SpacingDimens {

    public static final int spacingSmall = 2131165400;
    public static final int spacingMedium = 2131165401;
    public static final int spacingLarge = 2131165402;
}
