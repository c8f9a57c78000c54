package com.dorrefen.bk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class LayoutHighlighter extends FrameLayout {
    private final Paint dimPaint;
    private final Paint bitmapPaint;

    private Rect highlightingRect;

    private boolean shouldDrawCircle;

    /**
     * These objects are reused on every draw so that onDraw does not allocate them.
     */
    private transient final Paint clearPaint;
    private transient final Rect adjustedRect;
    private transient final Rect drawnRect;

    /**
     * The top offset of the drawing area in pixels.
     */
    private transient int screenTopOffset;

    /**
     * A {@link SoftReference} to the bitmap that is used to draw the semi-transparent black background with a circular 'hole' in it.
     */
    private transient SoftReference<Bitmap> cachedHighlightBitmap;

    /**
     * These flags are set by the setters and read in onDraw. onDraw drops the cached bitmaps there
     * instead of in the setters.
     */
    private transient boolean rectChanged;

    /**
     * The list of additional {@link Rect}s to be highlighted as cutouts of the background layer
     */
    private List<Rect> secondaryRects;

    /**
     * A {@link SoftReference} to the bitmap that is used to draw the semi-transparent background with multiple 'holes' in it.
     */
    private transient SoftReference<Bitmap> cachedSecondaryBitmap;
    private transient boolean secondaryRectsChanged;

    public LayoutHighlighter(Context context) {
        super(context);

        dimPaint = new Paint();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        adjustedRect = new Rect();
        drawnRect = new Rect();

        init(context);
    }

    public LayoutHighlighter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutHighlighter(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        dimPaint = new Paint();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        adjustedRect = new Rect();
        drawnRect = new Rect();

        init(context);
    }

    private static boolean rectsEqual(final Rect a, final Rect b) {
        return a == b
                || (a != null && b != null && a.left == b.left
                && a.top == b.top && a.right == b.right && a.bottom == b.bottom);
    }

    /**
     * Sets the given rectangle as hole in the semi-transparent black layer.
     * 
     * @param rect the coordinates of the hole
     */
    public void setHighlightingRect(Rect rect) {
        if (!rectsEqual(highlightingRect, rect)) {
            // A new main rect makes the old secondary list stale, because the main rect is always
            // stored as the list's first entry.
            secondaryRects = null; // always null-out the secondary rects
            rectChanged = true;
            secondaryRectsChanged = true;
            this.highlightingRect = rect;
            postInvalidate(); // postInvalidate() ensures UI updates even outside the UI thread
        }
    }

    /**
     * Creates a highlighting rect around the given view and sets it to be highlighted.
     *
     * @param view The {@link View} to highlight with the {@link LayoutHighlighter}
     * @return The rectangle of the highlighted view.
     */
    public Rect highlightView(View view) {
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        final int width = view.getWidth();
        final int height = view.getHeight();
        // Screen coordinates are shifted into this view's space by subtracting its own top, e.g. a
        // screen y of 300 with an offset of 80 gives 220.
        final int top = loc[1] - screenTopOffset;
        Rect r = new Rect(loc[0], top, loc[0] + width, top + height);
        setHighlightingRect(r);
        return r;
    }

    /**
     * A single-function call for updating the rectangles to be cut out of the background. <br/>
     * Note: The current highlighting rect set with {@link #setHighlightingRect(Rect)} is kept as the
     * first cutout; values set by previous calls to this method are replaced.
     *
     * @param holeViews the list of views to be cut out of the semi-transparent background
     */
    public void setSecondaryViewsToHighlight(List<View> holeViews) {
        final List<Rect> newHoleRects;
        if (holeViews != null) {
            newHoleRects = new ArrayList<Rect>(holeViews.size() + 1);
            // Index 0 is the main rect, which may be null. rectsEqual treats two nulls as equal
            // and a null against a rect as different.
            newHoleRects.add(highlightingRect);
            int[] loc = new int[2];
            for (View holeView : holeViews) {
                holeView.getLocationOnScreen(loc);
                int width = holeView.getWidth();
                int height = holeView.getHeight();
                final int left = loc[0];
                final int top = loc[1] - screenTopOffset;
                final int right = width + left;
                final int bottom = top + height;
                newHoleRects.add(new Rect(left, top, right, bottom));
            }
        } else {
            newHoleRects = null;
        }
        // update the list of hole rects only if they have actually changed,
        // so the cached cutout bitmap is not cleared every time
        boolean changed = false;
        // A null list on either side counts as a change, so passing null twice still clears the
        // cached bitmap again.
        if (secondaryRects == null || newHoleRects == null || !(secondaryRects.size() == newHoleRects.size())) {
            changed = true;
        } else {
            final int holeRectsSize = secondaryRects.size();
            // The comparison is by position, so the same rects in a different order count as a
            // change.
            for (int i = 0; i < holeRectsSize && !changed; i++) {
                changed = changed || !rectsEqual(secondaryRects.get(i), newHoleRects.get(i));
            }
        }
        if (changed) {
            this.secondaryRects = newHoleRects;
            this.secondaryRectsChanged = true;
        }
        // Invalidates even when nothing changed, but the cached bitmap is kept in that case.
        postInvalidate(); // postInvalidate() ensures UI updates even outside the UI thread
    }

    /**
     * Sets whether the current {@link #highlightingRect} is to be marked with a circle.
     * @param shouldDrawCircle true if a circle should be drawn around the highlighting rectangle,
     *                         false if only the standard hole in the semi-transparent background layer should be rendered
     */
    public void setShouldDrawCircle(boolean shouldDrawCircle) {
        final boolean oldVal = this.shouldDrawCircle;
        this.shouldDrawCircle = shouldDrawCircle;
        if (oldVal != shouldDrawCircle) {
            postInvalidate(); // postInvalidate() ensures UI updates even outside the UI thread
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();

        if (rectChanged) {
            cachedHighlightBitmap = null;
            rectChanged = false;
        }
        if (secondaryRectsChanged) {
            cachedSecondaryBitmap = null;
            secondaryRectsChanged = false;
        }

        if (highlightingRect != null) {
            if (secondaryRects != null) { // render multiple cutouts of the semi-transparent background if the secondary rects are defined
                drawSecondaryCutouts(canvas, secondaryRects, height, width);
            } else {
                // draw a single cutout in the background
                drawnRect.set(highlightingRect); // work on a copy so the highlighting rect stays unchanged
                if (shouldDrawCircle) {
                    int diameter;
                    int top;
                    int left;
                    // draw a circle around the standard cutout in the background.
                    if (drawnRect.width() < drawnRect.height()) { // use a circle with a diameter the same as the height of the drawnRect
                        diameter = drawnRect.height();
                        top = drawnRect.top;
                        left = drawnRect.left - (drawnRect.height() - drawnRect.width()) / 2;
                    } else { // use a circle with a diameter the same as the width of the drawnRect
                        diameter = drawnRect.width();
                        top = drawnRect.top - (drawnRect.width() - drawnRect.height()) / 2;
                        left = drawnRect.left;
                    }
                    drawnRect.set(left, top, left + diameter, top + diameter);
                }
                // Dims the four bands around drawnRect. Inside the square, drawCircleCutout dims
                // only the corners and leaves the oval clear.
                if (drawnRect.top > 0) {
                    canvas.drawRect(0, 0, width, drawnRect.top, dimPaint);
                }
                if (drawnRect.left > 0) {
                    canvas.drawRect(0, drawnRect.top, drawnRect.left,
                            drawnRect.bottom, dimPaint);
                }
                if (drawnRect.right < width) {
                    canvas.drawRect(drawnRect.right, drawnRect.top, width,
                            drawnRect.bottom, dimPaint);
                }
                if (drawnRect.bottom < height) {
                    canvas.drawRect(0, drawnRect.bottom, width, height, dimPaint);
                }

                if (shouldDrawCircle) {
                    drawCircleCutout(canvas, drawnRect);
                }
            }
        } else {
            // With no highlighting rect set, the whole view is dimmed.
            canvas.drawRect(0, 0, width, height, dimPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stored rects are relative to the old offset. They are turned back into screen
        // coordinates and made relative to the new offset here, and setHighlightingRect then
        // flags the change and stores a copy of adjustedRect.
        final int oldTopOffset = screenTopOffset;
        final int[] loc = new int[2];
        this.getLocationOnScreen(loc);
        screenTopOffset = loc[1];
        if (oldTopOffset != screenTopOffset && highlightingRect != null) {
            adjustedRect.set(highlightingRect.left, oldTopOffset
                            + highlightingRect.top - screenTopOffset, highlightingRect.right, oldTopOffset
                            + highlightingRect.bottom - screenTopOffset
            );
            setHighlightingRect(new Rect(adjustedRect));
        }
    }

    /**
     * Draws the dimmed area of the specified rect with a circular hole in it.
     */
    private void drawCircleCutout(Canvas canvas, Rect drawnRect) {
        Bitmap bitmap = null;
        // SoftReference contents may be reclaimed at any time, so get() is checked before reuse. A
        // rect with zero or negative size never creates a bitmap, since createBitmap rejects such
        // sizes.
        if (cachedHighlightBitmap != null && cachedHighlightBitmap.get() != null
                || drawnRect.width() <= 0 || drawnRect.height() <= 0) {
            // reuse the cached bitmap if there is one
            if (cachedHighlightBitmap != null) {
                bitmap = cachedHighlightBitmap.get();
            }
        } else {// if rectChanged == true then the width and height of the rect should be > 0
            // recalculate bitmap cache
            bitmap = Bitmap.createBitmap(drawnRect.width(), drawnRect.height(), Config.ARGB_8888);
            cachedHighlightBitmap = new SoftReference<Bitmap>(bitmap);
            Canvas tmpCanvas = new Canvas(bitmap);
            tmpCanvas.drawRect(0, 0, drawnRect.width(), drawnRect.height() , dimPaint);
            tmpCanvas.drawOval(new RectF(0, 0, drawnRect.width(), drawnRect.height()), clearPaint);
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, drawnRect.left, drawnRect.top, bitmapPaint);
        }
    }

    /**
     * Cuts out the given {@link List} of {@link Rect}s from the dark background.
     * This method is used when multiple cutouts are to be made in the background.
     * @param canvas the Canvas onto which the hole is to be drawn
     * @param holeRects the Rects that indicate where the background is to be cut out
     * @param height the height of the canvas
     * @param width the width of the canvas
     */
    private void drawSecondaryCutouts(Canvas canvas, List<Rect> holeRects, int height, int width) {
        Bitmap bitmap;
        // This bitmap covers the whole view and is reused while the size stays the same. Its size
        // comes from the dimensions at the time it was created.
        final Bitmap cached = cachedSecondaryBitmap != null ? cachedSecondaryBitmap.get() : null;
        if (cached != null && cached.getWidth() == width && cached.getHeight() == height) {
            bitmap = cached;
        } else {
            // recalculate bitmap cache
            bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            cachedSecondaryBitmap = new SoftReference<Bitmap>(bitmap);
            Canvas tmpCanvas = new Canvas(bitmap);
            tmpCanvas.drawRect(0, 0, width, height , dimPaint);
            // for each of the rects in the list
            for (Rect r : holeRects) {
                tmpCanvas.drawRect(r, clearPaint);
            }
        }

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    private void init(Context context) {
        // FrameLayout skips onDraw by default, so without this call nothing would be dimmed.
        setWillNotDraw(false);
        dimPaint.setColor(context.getResources().getColor(R.color.black_half_transparent));

        bitmapPaint.setColor(Color.BLACK);
        clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        clearPaint.setColor(Color.BLACK);
        // These fields are set again here, after each constructor has created its Paints, because
        // init depends on them existing.
        shouldDrawCircle = false;
        rectChanged = false;
        secondaryRectsChanged = false;
    }
}
