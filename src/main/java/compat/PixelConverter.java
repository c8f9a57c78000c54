package compat;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the display's density.
 */
public abstract class PixelConverter {

    public static int toPixels(float dpValue) {
        return Math.round(dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
