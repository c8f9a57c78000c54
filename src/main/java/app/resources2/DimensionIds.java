/*
 * Holds two dimension resource ids as int constants.
 */
package app.resources2;

public abstract class DimensionIds {
    public static final int dimensionSmall = 2131165270;
    public static final int dimensionLarge = 2131165271;
}
