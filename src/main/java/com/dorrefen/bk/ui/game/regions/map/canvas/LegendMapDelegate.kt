/*
 * Draws a collapsed legend at the left edge of a map canvas and answers whether a point falls on
 * it. The legend is a background with only its right corners rounded, plus an icon. draw re-reads
 * the feature flag and the preference on every call and stores the result, which containsPoint
 * then uses, so hit tests follow the last draw. Before any draw, legendVisible is true. The panel
 * is built lazily, and its sizes come from dimension resources that LegendMetrics reads once.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import app.support.ColorRes
import app.support.DimenIds
import app.support.DrawableIds
import app.support.GameSession
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2

/**
 * Shows a legend on game maps.
 */
internal class LegendMapDelegate(bkContext: GameSession) {
    private val context = bkContext
    private var legendVisible = true

    /**
     * Built on the first draw or hit test that runs while the legend is visible; that is when the
     * drawable is loaded.
     */
    private val collapsedLegend = lazy { CollapsedLegend(context) }

    private abstract class LegendMetrics {

        protected fun resolveMarginTop(): Float {
            return marginTop
        }

        protected fun resolveCornerRadius(): Float {
            return cornerRadius
        }

        protected fun resolvePadding(): Float {
            return padding
        }

        companion object {
            /**
             * The companion reads these when the class is first initialized, so all subclasses
             * share the same values.
             */
            private val cornerRadius = ResourceManager.getInstance()
                    .getDimensionPixelSize2(DimenIds.legendCornerRadius).toFloat()
            private val padding = ResourceManager.getInstance()
                    .getDimensionPixelSize2(DimenIds.legendPadding).toFloat()
            private val marginTop = ResourceManager.getInstance()
                    .getDimensionPixelSize2(DimenIds.legendMarginTop).toFloat()
        }
    }

    private class CollapsedLegend(bkContext: GameSession) : LegendMetrics() {
        private val panelRect: RectF = RectF()
        private val hitRect: RectF = RectF()
        /**
         * Equal to the corner radius; draw adds it to the panel width and then shifts the panel
         * left by the same amount.
         */
        private val spacing: Float

        private val paint: Paint = Paint()

        private val legendDrawable = lazy {
            ContextCompat.getDrawable(bkContext, DrawableIds.legendIcon)
                    ?.apply {
                        val iconSize = ResourceManager.getInstance()
                                .getDimensionPixelSize2(DimenIds.legendIconSize)
                        setBounds(0, 0, iconSize, iconSize)
                    }
        }

        init {
            spacing = resolveCornerRadius()

            this.hitRect.left = 0f
            this.hitRect.top = resolveMarginTop()
            // Matches the visible panel width in draw; with no drawable the width is two
            // paddings.
            this.hitRect.right = (this.legendDrawable.value?.bounds?.width() ?: 0) + resolvePadding() * 2
            // Example: a 48 px icon with 8 px padding gives a 64 by 64 hit area starting at the
            // top margin.
            this.hitRect.bottom = resolveMarginTop() + (this.legendDrawable.value?.bounds?.height() ?: 0) + resolvePadding() * 2
            this.paint.color = ContextCompat.getColor(bkContext, ColorRes.legendBackground)
        }

        fun draw(canvas: Canvas) {
            panelRect.top = 0f
            panelRect.left = 0f
            // Example: padding 8, icon 48 and radius 6 give a width of 70; after the shift of -6,
            // the visible part spans 0 to 64.
            panelRect.right = resolvePadding() * 2 + (legendDrawable.value?.bounds?.width() ?: 0) + spacing
            panelRect.bottom = 2 * resolvePadding() + (legendDrawable.value?.bounds?.height() ?: 0)

            // Paired with the final restore, so the margin translation does not carry over to
            // later drawing on the canvas.
            canvas.save()
            canvas.translate(0f, resolveMarginTop())

            // The rounded rectangle is shifted to the left so that only its right corners are visible.
            canvas.save()
            // With corner radius r, the panel spans from -r to width minus r, so the visible width
            // equals the hit rect's width.
            canvas.translate(-spacing, 0f)
            canvas.drawRoundRect(panelRect, resolveCornerRadius(), resolveCornerRadius(), paint)
            canvas.restore()

            canvas.save()
            // The icon bounds start at 0,0, so this places the icon one padding inside the panel.
            canvas.translate(resolvePadding(), resolvePadding())
            this.legendDrawable.value?.draw(canvas)
            canvas.restore()

            canvas.restore()
        }

        fun contains(x: Int, y: Int): Boolean {
            return hitRect.contains(x.toFloat(), y.toFloat())
        }
    }

    fun draw(canvas: Canvas) {
        // Both the session default and the preference, which is true when unset, must be on.
        this.legendVisible = GameSession2.getInstance().getDefaultValues().featurePoliticalMapLegend
                && ResourceManager.getInstance().getDefaultPreferences().getBoolean("political_map_legend", true)

        // Do nothing if the legend is not visible
        if (legendVisible) {
            collapsedLegend.value.draw(canvas)
        }
    }

    fun containsPoint(x: Int, y: Int): Boolean {
        // The short-circuit means a hidden legend never creates the panel and never claims the
        // point.
        return legendVisible && collapsedLegend.value.contains(x, y)
    }
}
