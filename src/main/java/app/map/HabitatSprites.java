package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import android.content.res.Resources;

/**
 * Sprite helpers of the maps. Sprites are decoded at half size on devices with less than normal
 * memory; {@link #getDrawScale} tells the size they were decoded at, and {@link #drawBitmap}
 * scales them back so every sprite covers the same map area on every device.
 */
public final class HabitatSprites {

    private HabitatSprites() {
    }

    /** 1 when sprites are decoded at full size, 0.5 when they are decoded at half size. */
    public static float getDrawScale(ImageLoader imageLoader) {
        return imageLoader == null || imageLoader.supportsMemory(MemorySpec.NORMAL) ? 1f : 0.5f;
    }

    /**
     * Decodes a drawable with the given scratch buffer, at the size {@link #getDrawScale} names.
     * Null when the resource cannot be decoded.
     */
    public static Bitmap decodeBitmap(ImageLoader imageLoader, Resources resources, int resId, byte[] tempStorage) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = tempStorage;
        options.inSampleSize = getDrawScale(imageLoader) < 1f ? 2 : 1;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /** Draws the sprite with its top left corner at (x, y), scaled back to full size. */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, ImageLoader imageLoader) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final float scale = getDrawScale(imageLoader);
        if (scale == 1f) {
            canvas.drawBitmap(bitmap, x, y, null);
        } else {
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(1f / scale, 1f / scale);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            canvas.restore();
        }
    }

    /** Frees a sprite that is no longer drawn. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
