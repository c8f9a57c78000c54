package compat;

/**
 * Static dp-to-pixel conversion delegating to the inherited toPixels.
 */
public abstract class PixelUtils extends PixelConverter {
    public static int dpToPixels(float aDpValue) {
        return toPixels(aDpValue) ;
    }
}
