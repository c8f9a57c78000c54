/*
 * Decodes drawables through the ResourceManager singleton and merges them into one transparent
 * bitmap. The images are laid out right to left, and each one overlaps half of its own width onto
 * the image before it.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.dorrefen.bk.ext.ResourceManager;

public abstract class BitmapUtils {

    public static Bitmap loadAndMerge(int... drawableIds) {
        Bitmap[] bitmaps = new Bitmap[drawableIds.length];

        for (int i = 0; i < drawableIds.length; ++i) {
            bitmaps[i] = ResourceManager.getInstance().decodeBitmap(drawableIds[i]);
        }

        return mergeOverlapping(bitmaps);
    }

    /**
     * Null entries are skipped in both the sizing loop and the drawing loop. The first image adds
     * its full width; each later image adds half its width.
     */
    public static Bitmap mergeOverlapping(Bitmap... bitmaps) {
        int totalWidth = 0;
        int maxHeight = 0;

        for (int totalBitmap = 0; totalBitmap < bitmaps.length; ++totalBitmap) {
            Bitmap bitmap = bitmaps[totalBitmap];
            if (bitmap != null) {
                maxHeight = Math.max(maxHeight, bitmap.getHeight());

                if (totalBitmap == 0) {
                    totalWidth = bitmap.getWidth();
                } else {
                    totalWidth += bitmap.getWidth() / 2;
                }
            }
        }

        Bitmap result = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Trace with three 100-px images: totalWidth is 200 and the start value is 150. The images
        // are then drawn at x=100, 50 and 0. Each later image is drawn on top of the right half's
        // neighbour.
        int currentX = totalWidth - bitmaps[0].getWidth() / 2;
        int currentY = 0;
        Paint paint = new Paint();

        for (Bitmap bitmap1 : bitmaps) {
            if (bitmap1 != null) {
                // Find the Y offset with which to draw
                if (bitmap1.getHeight() < maxHeight) {
                    // A shorter image is centred vertically. For example, height 40 in a
                    // 100-px-high result gives y=30.
                    currentY = (maxHeight - bitmap1.getHeight()) / 2;
                } else {
                    currentY = 0;
                }

                currentX -= bitmap1.getWidth() / 2;
                canvas.drawBitmap(bitmap1, (float) currentX, (float) currentY, paint);
            }
        }

        return result;
    }

    /**
     * Frees the bitmap's pixels; a null or already recycled bitmap is left alone.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
