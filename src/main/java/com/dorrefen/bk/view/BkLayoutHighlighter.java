/*
 * Dims the layout except for one rectangle around a target view. highlightView turns the view's
 * screen position into a padded rectangle measured from the top of the visible display frame and
 * stores it through setHighlightingRect, which invalidates only when the rectangle changes. onDraw
 * then paints the overlay colour in up to four bands around that rectangle, or over the whole
 * layout when no rectangle is set, but only after setShouldDrawBackground(true).
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.support.ColorRes;
import app.support.DimenIds;

import com.dorrefen.bk.ext.ResourceManager;

/**
 * A highlighting layout overlay that leaves a rectangle undrawn.
 * Highlights the view area and fills the rest of the screen with color.
 */
public class BkLayoutHighlighter extends FrameLayout {

    private final Paint backgroundPaint;
    private final Paint highlightPaint;
    private final transient Paint clearPaint;
    private boolean shouldDrawBackground;
    private Rect highlightRect;
    private final transient Rect measureRectTmp;
    private final transient Rect highlightRectTmp;

    public BkLayoutHighlighter(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public BkLayoutHighlighter(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        backgroundPaint = new Paint();
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        measureRectTmp = new Rect();
        highlightRectTmp = new Rect();
        initPaints(context);
    }

    private void initPaints(Context context) {
        // A FrameLayout skips onDraw by default; clearing this flag makes onDraw run so the
        // overlay is painted.
        setWillNotDraw(false);
        int backgroundColor = ContextCompat.getColor(context, ColorRes.HIGHLIGHT_OVERLAY);
        backgroundPaint.setColor(backgroundColor);
        highlightPaint.setColor(Color.BLACK);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.BLACK);
    }

    /** Returns the padding around the highlighted view, chosen by the view's size. */
    public int getHighlightPadding(View targetView) {
        int j = DimenIds.HIGHLIGHT_PADDING_SMALL;
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        Rect frame = new Rect();
        targetView.getWindowVisibleDisplayFrame(frame);
        int default_element_size = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.DEFAULT_ELEMENT_SIZE);
        // Views larger than the element size in both directions get the large padding.
        if (default_element_size < height && default_element_size < width) {
            j = DimenIds.HIGHLIGHT_PADDING_LARGE;
        }
        return ResourceManager.getInstance().getDimensionPixelSize2(j);
    }

    public Rect highlightView(View anchorView) {
        if (anchorView != null) {
            int[] topLeftArr = new int[2];
            anchorView.getLocationOnScreen(topLeftArr);
            int width = anchorView.getWidth();
            int height = anchorView.getHeight();
            Rect frame = new Rect();
            anchorView.getWindowVisibleDisplayFrame(frame);
            // Subtracting the visible frame's top measures y from the top of the visible display
            // area; x is kept as on screen.
            int topAdjustment = frame.top;
            int offsetLeft = topLeftArr[0];
            int offsetTop = topLeftArr[1] - topAdjustment;
            int padding = getHighlightPadding(anchorView);
            // Example: a 200x80 view at screen (100, 300) with frame.top 50 and padding 16 gives
            // Rect(84, 234, 316, 346).
            Rect highlightRectCreated = new Rect(
                    offsetLeft - padding,
                    offsetTop - padding,
                    offsetLeft + width + padding,
                    offsetTop + height + padding
            );
            setHighlightingRect(highlightRectCreated);
            return highlightRectCreated;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        Rect rect = highlightRect;
        // The top and bottom bands span the full width, while the left and right bands span only
        // the rect's height, so the rect itself stays unpainted; a band is skipped when the rect
        // reaches or passes that edge.
        if (rect != null && shouldDrawBackground) {
            highlightRectTmp.set(rect);
            int top = highlightRectTmp.top;
            if (top > 0) {
                canvas.drawRect(0.0f, 0.0f, width, top, backgroundPaint);
            }
            int left = highlightRectTmp.left;
            if (left > 0) {
                canvas.drawRect(0.0f, highlightRectTmp.top, left, highlightRectTmp.bottom, backgroundPaint);
            }
            int right = highlightRectTmp.right;
            if (right < width) {
                canvas.drawRect(right, highlightRectTmp.top, width, highlightRectTmp.bottom, backgroundPaint);
            }
            int bottom = highlightRectTmp.bottom;
            if (bottom < height) {
                canvas.drawRect(0.0f, bottom, width, height, backgroundPaint);
                return;
            }
            return;
        }
        // With drawing enabled and no rect, the whole layout is filled; with shouldDrawBackground
        // false nothing is painted in either case.
        if (highlightRect == null && shouldDrawBackground) {
            canvas.drawRect(0.0f, 0.0f, width, height, backgroundPaint);
        }
    }

    /**
     * Re-applies a copy of the current highlighting rect after measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.highlightRect != null) {
            measureRectTmp.set(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom);
            setHighlightingRect(measureRectTmp);
        }
    }

    public void setHighlightingRect(@NonNull Rect highlightRect) {
        // Stores the caller's Rect object itself; rectEquals treats a null current rect as
        // different, so the first call always stores and invalidates. postInvalidate lets this be
        // called off the UI thread.
        if (!rectEquals(this.highlightRect, highlightRect)) {
            this.highlightRect = highlightRect;
            postInvalidate();
        }
    }

    private static boolean rectEquals(Rect rect, Rect r1) {
        return rect != null && rect.equals(r1);
    }

    public void setShouldDrawBackground(boolean shouldDrawBackground) {
        // Does not invalidate, so the change shows at the next redraw, such as the one
        // setHighlightingRect triggers.
        this.shouldDrawBackground = shouldDrawBackground;
    }
}
