/*
 * Draws a reward gauge: a bar split into one segment per reward threshold, with point labels,
 * separators, a progress marker icon and a badge showing the current points, and in the vertical
 * layout a row of reward icons per segment. Construction reads styled attributes into the shared
 * Measurements object and picks a vertical or horizontal DrawingDelegate from the orientation
 * attribute. onMeasure computes totals and lets the delegate set the view size, and onDraw hands
 * the canvas to the delegate. setPointsRange configures the animation and playGaugeAnimation
 * starts it. Each frame converts the points range to a pixel height, stores it in badgeSpacing and
 * badgePoints, notifies the observer and requests a new layout, so the next draw shows the new
 * progress.
 */
package com.dorrefen.bk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import app.support.DrawableIds
import com.dorrefen.bk.R.styleable as ResourceIds
import com.dorrefen.bk.ext.ResourceManager
import bitmapcache.BitmapCache
import app.rewards.EventProgress
import kotlin.math.min
import kotlin.math.roundToInt
import app.log.Logger

/**
 * A checkpoints gauge reward widget.
 */
class BkGaugeView : View {
    /**
     * Drawable from the progressIcon attribute, drawn as the progress marker at
     * GAUGE_PROGRESS_ICON size; when null, no marker is drawn.
     */
    internal var overlayDrawable: Drawable? = null
    /**
     * Assigned in readAttributes, which the constructor calls, so it is set before any measure or
     * draw pass.
     */
    private lateinit var delegate: DrawingDelegate
    var currentStatusObserver: StatusObserver? = null
    /**
     * Orientation 1 selects VerticalDrawingDelegate and any other value selects
     * HorizontalDrawingDelegate.
     */
    private var orientation = 1

    /**
     * Created on first access, which is in setPointsRange or playGaugeAnimation.
     */
    private val animation: GaugeAnimation by lazy(BkGaugeViewAnimationClosure2(this))
    internal val pointsPaint: TextPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG) }
    internal val rewardsAmountPaint: TextPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG) }
    internal val badgePointsPaint: TextPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG) }
    internal val badgeBackgroundPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    internal val greyScalePaint: Paint by lazy { Paint() }
    /**
     * First created inside readAttributes. A HorizontalDrawingDelegate also reads it from its
     * property initializers when it is constructed.
     */
    internal val gaugeDrawables: GaugeDrawables by lazy(BkGaugeViewGaugeDrawablesClosure2(this))
    internal val measurements by lazy { Measurements() }
    /**
     * Bitmaps for reward icons, keyed by the event id as a string; only the vertical delegate
     * reads it.
     */
    internal val rewardsIconsPool: BitmapCache by lazy { BitmapCache() }

    /**
     * Each item is one gauge segment, ending at its value. pointsToPosition finds a segment only
     * where values ascend. The vertical delegate walks the list from last to first, so the highest
     * value is drawn at the top.
     */
    var rewardItems: List<RewardItem> = emptyList()

    /**
     * Set by setPointsRange. GaugeAnimation reaches toPoints' height at interpolated time 0 and
     * fromPoints' height at time 1.
     */
    internal var toPoints: Int = 0
    internal var fromPoints: Int = 0
    /**
     * Pixel height written by the animation on every frame. The vertical delegate adds it to
     * topPadding to place the top of the progress bar, the marker and the badge. The horizontal
     * delegate subtracts it from totalHeight to find the progress x. This is separate from
     * measurements.badgeSpacing.
     */
    internal var badgeSpacing: Int = 0
    /**
     * Points printed in the badge, recomputed on every frame. The vertical delegate greys out any
     * reward whose value is above it.
     */
    internal var badgePoints: Int = 0

    /**
     * Only this two-argument constructor exists, so the view is inflated from XML or built with
     * explicit attrs; attributes are read at once.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clearAnimation cancels the running gauge animation when the view leaves its window, so
        // no further frames update it.
        clearAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        delegate.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // totalHeight is the full bar length in pixels. Example: with 3 items, itemHeight 100,
        // horizontalPadding 18.867 (truncated to 18) and spacing 9.433 (truncated to 9), it is 300
        // + 36 + 18 = 354. With no items it falls back to one itemHeight.
        measurements.apply {
            topPadding = paddingTop
            totalHeight = if (rewardItems.isNotEmpty()) {
                rewardItems.size * itemHeight + horizontalPadding.toInt() * 2 + spacing.toInt() * 2
            } else {
                itemHeight
            }
            totalWidth = itemWidth
        }

        // The delegate calls view.setMeasuredDimension, replacing the size super.onMeasure set
        // above.
        delegate.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)

    }

    /**
     * Converts points into a position counted in items, from 0 to rewardItems.size. A leading 0 is
     * prepended so that each pair of neighbours bounds one segment. Example: values [100, 250,
     * 400] become [0, 100, 250, 400]; 175 lies in 100 until 250, giving 1 + 75/150 = 1.5. Zero
     * returns 0, and anything at or above the last value returns 3. Negative points match no
     * interval and return 0. With an empty list, any positive points return 0.
     */
    internal fun pointsToPosition(points: Int) : Float {
        /* Create a list of items points. Add a zero point too. It denotes the starting point of an item */

        val itemsPoints: MutableList<Int> = rewardItems
                .map { it.value }
                .toMutableList()
                .apply { add(0, 0) }

        return when {
            points == 0 -> 0f
            points >= itemsPoints.last() -> rewardItems.size.toFloat()
            else -> {

                /** Find the position where requested points lies. */
                var position = 0.0f
                for (index in itemsPoints.indices) {
                    val startPoint = itemsPoints[index]
                    val endIndex = index + 1
                    // Past the last entry the end equals the start, so the range is empty and the
                    // last entry never matches.
                    val endPoint = if (endIndex in 0..itemsPoints.lastIndex) {
                        itemsPoints[endIndex]
                    } else startPoint

                    // until excludes the end, so a value equal to a threshold falls into the next
                    // interval with fraction 0: 250 gives index 2, position 2.0.
                    if (points in startPoint until endPoint) {
                        val itemFraction = (points - startPoint).toFloat() / (endPoint - startPoint)
                        position = index + itemFraction
                        break
                    }
                }
                position
            }

        }
    }

    /**
     * Fills measurements and paints from the BkGaugeView styleable. When context is null every
     * dimension defaults to 0, except the rewards amount text size, which defaults to 12 px. The
     * method then derives paddings from the vertical bar drawable.
     */
    fun readAttributes(context: Context?, attrs: AttributeSet?) {
        val typedArray = context?.obtainStyledAttributes(attrs, ResourceIds.BkGaugeView)
        try {
            measurements.apply {
                itemHeight = typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_itemHeight, 0) ?: 0
                itemWidth = typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_itemWidth, 0) ?: 0
            }
            pointsPaint.textSize = (typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_pointsTextSize, 0) ?: 0).toFloat()

            measurements.badgeRect
                    .set(0f, 0f, (typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_badgeWidth, 0)
                            ?: 0).toFloat(), (typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_badgeHeight, 0)
                            ?: 0).toFloat())

            badgePointsPaint.textSize = (typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_badgeTextSize, 0) ?: 0).toFloat()
            measurements.iconSpacing = typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_rewardIconSpacing, 0) ?: 0
            measurements.iconSize = typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_rewardIconSize, 0) ?: 0
            rewardsAmountPaint.textSize = (typedArray?.getDimensionPixelSize(ResourceIds.BkGaugeView_rewardsAmountTextSize, 12) ?: 12).toFloat()
            orientation = typedArray?.getInt(ResourceIds.BkGaugeView_android_orientation, 1) ?: 1

            overlayDrawable = typedArray?.getDrawable(ResourceIds.BkGaugeView_progressIcon)

            // Chosen before recycle. Constructing HorizontalDrawingDelegate also triggers the lazy
            // gaugeDrawables load here.
            delegate = if (orientation == 1) {
                VerticalDrawingDelegate(this)
            } else {
                HorizontalDrawingDelegate(this)
            }

        } finally {
            // Recycled in finally, so the typed array is released even if reading an attribute
            // throws.
            typedArray?.recycle()
        }

        /* Paddings are relative to the bar drawable size */
        val barHeight = gaugeDrawables.getDrawable(GaugeDrawables.VERTICAL_BAR_PROGRESS)?.intrinsicHeight ?: measurements.itemHeight
        val barWidth = gaugeDrawables.getDrawable(GaugeDrawables.VERTICAL_BAR_PROGRESS)?.intrinsicWidth ?: measurements.itemWidth

        // These paddings scale with the bar drawable. Example: barHeight 100 gives
        // horizontalPadding 18.867 and spacing 9.433, and barWidth 50 gives verticalOffset 8.
        measurements.horizontalPadding = barHeight * .18867f
        measurements.spacing = barHeight * .09433f
        measurements.verticalOffset = barWidth * .16f

        pointsPaint.color = Color.WHITE
        badgePointsPaint.color = Color.WHITE
        badgeBackgroundPaint.color = Color.BLACK
        // Half-transparent black behind the badge text.
        badgeBackgroundPaint.alpha = 127
        rewardsAmountPaint.color = Color.WHITE
        // Saturation 0 turns colours grey. The paint is used for reward bitmaps, and its filter is
        // copied onto the icon background.
        val greyScaleMatrix = ColorMatrix()
        greyScaleMatrix.setSaturation(0f)
        greyScalePaint.colorFilter = ColorMatrixColorFilter(greyScaleMatrix)
    }

    /**
     * Only stores the range and sets a 1500 ms linear timing. Nothing moves until
     * playGaugeAnimation runs. Note the argument order is to first, then from.
     */
    fun setPointsRange(to: Int, from: Int) {
        toPoints = to
        fromPoints = from
        animation.interpolator = LinearInterpolator()
        animation.duration = 1500
    }

    /**
     * Each frame then runs GaugeAnimation.applyTransformation, which updates the progress fields
     * and requests layout.
     */
    fun playGaugeAnimation() {
        startAnimation(animation)
    }

    /**
     * Lays the bar along the y axis with one itemHeight row per item, highest value at the top.
     * measurements.badgeSpacing is the left x offset for every part.
     */
    class VerticalDrawingDelegate(private val view: BkGaugeView) : DrawingDelegate {

        override fun draw(canvas: Canvas) {

            // Order sets the stacking: the bars are the background, labels and separators go over
            // them, the marker and badge go on top, and the rewards go to the right of the bar.
            drawBars(canvas)
            drawSeparators(canvas)
            drawRewardLabels(canvas)
            drawOverlayIcon(canvas)
            drawBadge(canvas)
            drawRewards(canvas)
        }

        /**
         * Draws one row per item to the right of the bar, highest value first; within a row, the
         * item's reward icons sit side by side.
         */
        private fun drawRewards(canvas: Canvas) {
            canvas.save()

            /* Move to position with top padding */
            canvas
                    .translate(
                            (view.measurements.badgeSpacing + view.measurements.itemWidth).toFloat(),
                            (view.measurements.topPadding + view.measurements.horizontalPadding + view.measurements.spacing - view.measurements.iconSize / 2)
                    )

            val circleDrawable = view.gaugeDrawables.getDrawable(GaugeDrawables.REWARD_ICON_BACKGROUND)
            circleDrawable?.setBounds(0, 0, view.measurements.iconSize, view.measurements.iconSize)

            /* Draw item's rewards */
            repeat(view.rewardItems.size) { index ->
                val rewardItem = view.rewardItems[view.rewardItems.size - 1 - index]
                // Rewards stay grey until the animated badge points reach the item's value, so
                // they gain colour as progress passes each threshold.
                val shouldDrawInGrayScale = view.badgePoints < rewardItem.value

                // Saving per row undoes the sideways icon translations before the step down to the
                // next row.
                canvas.save()
                rewardItem.rewards.forEach { event ->
                    val bitmap = view.rewardsIconsPool.get(event.id.toString(), BkGaugeViewVerticalDrawingDelegateDrawRewardsRewardIconClosure1x1(event))
                    // Centres the bitmap in the icon square. Example: iconSize 48 and bitmap width
                    // 40 give an x offset of 4.
                    val centerX = (view.measurements.iconSize - (bitmap?.width
                            ?: 0)).toFloat() / 2f
                    val centerY = (view.measurements.iconSize - (bitmap?.height
                            ?: 0)).toFloat() / 2f

                    // The background drawable is one shared instance, so its filter is set or
                    // cleared for every event; otherwise the previous event's state would carry
                    // over.
                    circleDrawable?.colorFilter = if (shouldDrawInGrayScale) {
                        view.greyScalePaint.colorFilter
                    } else null

                    bitmap?.let {
                        circleDrawable?.draw(canvas)
                        canvas.drawBitmap(bitmap, centerX, centerY, if (shouldDrawInGrayScale) view.greyScalePaint else null)
                        val amountText = event.amount.toString()
                        // Right-aligns the amount at 90% of the icon width, with its baseline at
                        // 84% of the height. Example: with iconSize 48 the text ends at x 43.2 and
                        // its baseline is at y 40.32.
                        canvas
                                .drawText(
                                        amountText,
                                        view.measurements.iconSize * .9f - view.rewardsAmountPaint.measureText(amountText),
                                        (view.measurements.iconSize * .84f),
                                        view.rewardsAmountPaint
                                )
                        canvas.translate(
                                (view.measurements.iconSize + view.measurements.iconSpacing).toFloat(),
                                0f
                        )
                    }
                }
                canvas.restore()

                /* Move to the next position */
                canvas.translate(0f, view.measurements.itemHeight.toFloat())
            }

            canvas.restore()

        }

        /**
         * Draws rewardItems.size - 1 separators, one on each boundary between rows. Translating
         * before drawing keeps the top edge free.
         */
        private fun drawSeparators(canvas: Canvas) {
            canvas.save()
            val separatorBar = view.gaugeDrawables.getDrawable(GaugeDrawables.VERTICAL_SEPARATOR)

            /* Center separators on the bar */
            canvas.translate(
                    (view.measurements.itemWidth - (separatorBar?.minimumWidth
                            ?: 0)).toFloat() / 2f + view.measurements.badgeSpacing,
                    view.measurements.horizontalPadding + view.measurements.topPadding
            )

            /* Don't draw on first item */
            repeat(view.rewardItems.size - 1) {
                canvas.translate(0f, view.measurements.itemHeight.toFloat())
                // Bounds are the drawable's minimum size, so the separator keeps its natural size
                // and is only centred on the bar.
                separatorBar?.setBounds(0, 0, separatorBar.minimumWidth, separatorBar.minimumHeight)
                separatorBar?.draw(canvas)
            }

            canvas.restore()
        }

        /**
         * Writes each item's value in its row, highest first, centred across itemWidth with the
         * baseline one text size below the row top.
         */
        private fun drawRewardLabels(canvas: Canvas) {
            canvas.save()

            /* Move to padding positions */
            canvas
                    .translate(
                            view.measurements.badgeSpacing.toFloat(),
                            view.measurements.horizontalPadding + view.measurements.spacing + view.measurements.topPadding
                    )

            repeat(view.rewardItems.size) { index ->
                drawPointLabel(canvas, view.rewardItems[view.rewardItems.size - 1 - index].value)
                canvas.translate(0f, view.measurements.itemHeight.toFloat())
            }

            canvas.restore()
        }

        /**
         * The badge follows progress vertically: y is topPadding + badgeSpacing + a quarter of the
         * marker height. x is half of measurements.badgeSpacing.
         */
        private fun drawBadge(canvas: Canvas) {
            canvas.save()

            val badgeRect = view.measurements.badgeRect
            val verticalOffset = view.badgeSpacing

            canvas
                    .translate(
                            view.measurements.badgeSpacing - view.measurements.badgeSpacing.toFloat() / 2,
                            view.measurements.topPadding + verticalOffset + (GAUGE_PROGRESS_ICON_HEIGHT).toFloat() / 4
                    )
            // Corners use a fixed 10 px radius.
            canvas.drawRoundRect(badgeRect, 10f, 10f, view.badgeBackgroundPaint)
            val badgeText = view.badgePoints.toString()
            val badgeTextWidth = view.badgePointsPaint.measureText(badgeText)

            // Centres the text in the badge. The baseline is textSize + (height - textSize) / 2.
            // Example: height 40 and text size 20 give a baseline of 30.
            canvas
                    .drawText(
                            badgeText,
                            (badgeRect.width() - badgeTextWidth) / 2f,
                            view.badgePointsPaint.textSize + (badgeRect.height() - view.badgePointsPaint.textSize) / 2,
                            view.badgePointsPaint
                    )
            canvas.restore()

        }

        /**
         * Centres the marker horizontally on the bar, with its top at the current progress height.
         */
        private fun drawOverlayIcon(canvas: Canvas) {
            canvas.save()
            canvas.translate(
                    (view.measurements.badgeSpacing + ((view.measurements.itemWidth - GAUGE_PROGRESS_ICON_WIDTH) / 2)).toFloat(),
                    (view.measurements.topPadding + view.badgeSpacing).toFloat()
            )
            view.overlayDrawable?.setBounds(0, 0, GAUGE_PROGRESS_ICON_WIDTH, GAUGE_PROGRESS_ICON_HEIGHT)
            view.overlayDrawable?.draw(canvas)
            canvas.restore()

        }

        /**
         * The empty drawable spans the whole bar. The progress drawable starts at topPadding +
         * badgeSpacing, so the filled part grows upward as the animated height shrinks. The bottom
         * includes topPadding because bounds are absolute: 3 items of 100, padding 18 and
         * topPadding 10 give 346.
         */
        private fun drawBars(canvas: Canvas) {
            canvas.save()

            val emptyDrawable = view.gaugeDrawables.getDrawable(GaugeDrawables.VERTICAL_BAR_BACKGROUND)
            val progressDrawable = view.gaugeDrawables.getDrawable(GaugeDrawables.VERTICAL_BAR_PROGRESS)

            val left = view.measurements.badgeSpacing
            val viewHeight = view.rewardItems.size * view.measurements.itemHeight +
                    view.measurements.horizontalPadding.toInt() * 2 + view.measurements.topPadding
            val viewWidth = view.measurements.itemWidth

            val right = left + viewWidth

            emptyDrawable?.setBounds(left, view.measurements.topPadding, right, viewHeight)
            emptyDrawable?.draw(canvas)

            progressDrawable
                    ?.setBounds(left, view.measurements.topPadding + view.badgeSpacing, right, viewHeight)
            progressDrawable?.draw(canvas)

            canvas.restore()
        }

        /**
         * Width is the spec's size plus horizontal padding; the height spec is ignored and
         * totalHeight plus vertical padding is used.
         */
        override fun setMeasuredDimension(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            view.setMeasuredDimension(
                    desiredWidth + view.paddingLeft + view.paddingRight,
                    view.measurements.totalHeight + view.paddingBottom + view.paddingTop
            )
        }

        /**
         * Centres the text across itemWidth; the baseline sits one text size below the current
         * origin.
         */
        private fun drawPointLabel(canvas: Canvas, points: Int) {
            val text = points.toString()
            val textWidth = view.pointsPaint.measureText(text)

            canvas
                    .drawText(
                            text,
                            (view.measurements.itemWidth - textWidth) / 2,
                            view.pointsPaint.textSize,
                            view.pointsPaint
                    )
        }

    }

    /**
     * Lays the bar along the x axis. totalHeight serves as the bar length, and itemHeight serves
     * as both segment length and bar thickness. Sizes are multiplied by scale so the bar fits the
     * available width.
     */
    class HorizontalDrawingDelegate(private val view: BkGaugeView) : DrawingDelegate {

        /**
         * Stays 0 until the first measure pass, so anything drawn before that has zero size.
         */
        private var scale: Float = 0f

        /**
         * Fetched once at construction. These are the same shared instances that GaugeDrawables
         * hands out.
         */
        private val barEmptyDrawable: Drawable? = view.gaugeDrawables.getDrawable(GaugeDrawables.HORIZONTAL_BAR_BACKGROUND)
        private val barFullDrawable: Drawable? = view.gaugeDrawables.getDrawable(GaugeDrawables.HORIZONTAL_BAR_PROGRESS)
        private val separatorDrawable: Drawable? = view.gaugeDrawables.getDrawable(GaugeDrawables.HORIZONTAL_SEPARATOR)

        override fun draw(canvas: Canvas) {

            drawBars(canvas)
            drawSeparators(canvas)
            drawRewardLabels(canvas)
            drawBadge(canvas)
            drawOverlayIcon(canvas)
        }


        /**
         * Scaled length of all segments together. Example: 3 items × 100 × 0.5 = 150.
         */
        private fun getRewardsWidth(): Float = view.rewardItems.size * view.measurements.itemHeight * scale

        /**
         * The empty bar runs to totalHeight × scale. The full bar runs to (totalHeight +
         * topPadding − badgeSpacing) × scale, so it lengthens as the animated height shrinks. The
         * bar sits below the point labels.
         */
        private fun drawBars(canvas: Canvas) {
            canvas.save()

            /* Empty bar is the background, the full one draws the reached part on top of it. */
            val viewWidth = view.measurements.itemHeight + view.measurements.topPadding
            val viewHeight = view.measurements.totalHeight
            val startX = 0
            val startY = view.pointsPaint.textSize.toInt() + view.measurements.topPadding

            barEmptyDrawable?.setBounds(startX, startY, (viewHeight * scale).toInt(), (viewWidth * scale).toInt())
            barEmptyDrawable?.draw(canvas)

            val offset = viewHeight + view.measurements.topPadding - view.badgeSpacing
            barFullDrawable?.setBounds(startX, startY, (offset * scale).toInt(), (viewWidth * scale).toInt())
            barFullDrawable?.draw(canvas)

            canvas.restore()
        }

        /**
         * When withAlignment is set, the text is centred on the current x; the first label is
         * left-aligned instead.
         */
        private fun drawPointLabel(canvas: Canvas, points: Int, withAlignment: Boolean) {
            val text = points.toString()
            val textWidth = view.pointsPaint.measureText(text)

            canvas
                    .drawText(
                            text,
                            if (withAlignment) -(textWidth / 2f) else 0f,
                            view.pointsPaint.textSize,
                            view.pointsPaint
                    )
        }

        /**
         * Draws "0" at the start, then each item's value at the end of its segment. With no items,
         * only the 0 label is drawn.
         */
        private fun drawRewardLabels(canvas: Canvas) {
            canvas.save()

            val startX = view.measurements.horizontalPadding * scale + view.paddingLeft
            val eachWidth = getRewardsWidth() / view.rewardItems.size

            /* Move to padding positions */
            canvas.translate(startX, 0f)

            /* First point is drawn from start */
            drawPointLabel(canvas, 0, false)

            view.rewardItems.forEach { rewardItem ->
                canvas.translate(eachWidth, 0f)
                drawPointLabel(canvas, rewardItem.value, true)
            }

            canvas.restore()
        }

        @Suppress("SuspiciousNameCombination")
        private fun drawBadge(canvas: Canvas) {
            canvas.save()

            /* Put badge at the current progress position */
            val badgeRect = view.measurements.badgeRect
            // offset places the badge centre at the progress point. Example: totalHeight 354,
            // padding 18.867 × 2, badgeSpacing 100 and badge width 60 give 186.3, which scale 0.5
            // turns into 93.1.
            val top = view.measurements.itemWidth + view.measurements.topPadding / 2f - view.measurements.horizontalPadding
            val offset = view.measurements.totalHeight -
                    view.measurements.horizontalPadding * 2 - view.badgeSpacing -
                    view.measurements.badgeRect.width() / 2

            canvas.translate(offset * scale, top * scale)

            canvas.drawRoundRect(badgeRect, 10f, 10f, view.badgeBackgroundPaint)
            val badgeText = view.badgePoints.toString()
            val badgeTextWidth = view.badgePointsPaint.measureText(badgeText)

            // The baseline is the badge height minus half the text size.
            canvas
                    .drawText(
                            badgeText,
                            (view.measurements.badgeRect.width() - badgeTextWidth) / 2f,
                            view.measurements.badgeRect.height().toFloat() - view.badgePointsPaint.textSize / 2,
                            view.badgePointsPaint
                    )
            canvas.restore()
        }

        /**
         * Draws the marker at the progress point. Width, height and x are scaled, but top is not.
         */
        private fun drawOverlayIcon(canvas: Canvas) {

            canvas.save()
            val top = (view.measurements.itemHeight - GAUGE_PROGRESS_ICON_HEIGHT) / 2 + view.measurements.topPadding
            val left = GAUGE_PROGRESS_ICON_WIDTH * scale
            val offset = view.measurements.totalHeight -
                    view.measurements.horizontalPadding * 2 - view.badgeSpacing - left / 2

            canvas.translate(offset * scale, top.toFloat())

            view.overlayDrawable?.setBounds(0, 0, left.toInt(), (GAUGE_PROGRESS_ICON_HEIGHT * scale).toInt())
            view.overlayDrawable?.draw(canvas)
            canvas.restore()
        }

        /**
         * Draws rewardItems.size - 1 separators at segment boundaries; translating first leaves
         * the bar start without one.
         */
        private fun drawSeparators(canvas: Canvas) {
            canvas.save()
            val eachWidth = getRewardsWidth() / view.rewardItems.size

            val startX = view.measurements.horizontalPadding * scale
            // Places separators below the label row and the scaled vertical offset.
            val startY = view.measurements.topPadding + view.pointsPaint.textSize + view.measurements.verticalOffset * scale

            /* Put separator after pointLabel */
            canvas.translate(startX, startY)

            /* Don't draw separator on the last item. */
            repeat(view.rewardItems.size - 1) {
                canvas.translate(eachWidth, 0f)
                separatorDrawable?.setBounds(0, 0, (separatorDrawable.minimumWidth * scale).toInt(), (separatorDrawable.minimumHeight * scale).toInt())
                separatorDrawable?.draw(canvas)
            }

            canvas.restore()

        }

        /**
         * measurements.badgeSpacing becomes paddingLeft + badge width + label text size, all in
         * whole pixels.
         */
        override fun setMeasuredDimension(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            /* Leave room for the badge and a point label */
            view.measurements.badgeSpacing =
                    view.paddingLeft + (view.measurements.badgeRect.width().toInt()) + view.pointsPaint.textSize.toInt()

            // Caps the width at the bar length. Example: totalHeight 354, spec width 300 and no
            // padding give width 300 and scale 300/354 ≈ 0.847; a wider spec gives scale 1.
            val width = min(view.measurements.totalHeight, View.MeasureSpec.getSize(widthMeasureSpec)) + view.paddingLeft + view.paddingRight
            // The label text is scaled only on the first pass. Every animation frame calls
            // requestLayout, so without this guard the text would shrink again each time. Later
            // scale changes do not resize the text.
            val isScaleSet = scale != 0f
            scale = if (width < view.measurements.totalHeight) {
                width.toFloat() / view.measurements.totalHeight.toFloat()
            } else 1f

            /* Scale pointLabel text size */
            if (!isScaleSet) {
                view.pointsPaint.textSize = view.pointsPaint.textSize * scale
            }
            // Height is (totalWidth + badge height) × scale plus vertical padding.
            view.setMeasuredDimension(
                    width,
                    ((view.measurements.totalWidth + view.measurements.badgeRect.height()) * scale + view.paddingBottom + view.paddingTop).toInt()
            )


        }

    }

    /**
     * Loads each view's gauge drawables once and keeps them under the constant keys below.
     */
    class GaugeDrawables(context: Context) {

        companion object {
            /* Vertical bar part showing the reached points */
            const val VERTICAL_BAR_PROGRESS = 0

            /* Horizontal bar part showing the reached points */
            const val HORIZONTAL_BAR_PROGRESS = 1

            /* Vertical bar background */
            const val VERTICAL_BAR_BACKGROUND = 2

            /* Horizontal bar background */
            const val HORIZONTAL_BAR_BACKGROUND = 4

            /* Separator between items of the vertical bar */
            const val VERTICAL_SEPARATOR = 8

            /* Separator between items of the horizontal bar */
            const val HORIZONTAL_SEPARATOR = 16

            /* Background drawn behind each reward icon */
            const val REWARD_ICON_BACKGROUND = 32

        }

        /**
         * get returns null for a key that was never put or whose resource failed to load.
         */
        private val drawables = SparseArray<Drawable?>()

        init {

            /* Initialize drawables to be used. */
            drawables.put(HORIZONTAL_BAR_PROGRESS, ContextCompat.getDrawable(context, DrawableIds.bar_progress_empty))
            drawables.put(VERTICAL_BAR_PROGRESS, ContextCompat.getDrawable(context, DrawableIds.bar_progress_full))
            drawables.put(VERTICAL_BAR_BACKGROUND, ContextCompat.getDrawable(context, DrawableIds.close_progress_icon))
            drawables.put(HORIZONTAL_BAR_BACKGROUND, ContextCompat.getDrawable(context, DrawableIds.close_progress_icon_colorfilter))
            drawables.put(VERTICAL_SEPARATOR, ContextCompat.getDrawable(context, DrawableIds.separator_progress_bar_colorfilter))
            drawables.put(HORIZONTAL_SEPARATOR, ContextCompat.getDrawable(context, DrawableIds.small_separator))
            drawables.put(REWARD_ICON_BACKGROUND, ContextCompat.getDrawable(context, DrawableIds.separator_progress_bar))
        }

        /**
         * Returns the same instance on every call, so bounds and colour filters set by one draw
         * step persist into later draws.
         */
        fun getDrawable(index: Int): Drawable? {
            return drawables[index]
        }

    }

    /**
     * draw is called from onDraw. setMeasuredDimension is called from onMeasure and must call the
     * view's setMeasuredDimension.
     */
    interface DrawingDelegate {
        fun draw(canvas: Canvas)
        fun setMeasuredDimension(widthMeasureSpec: Int, heightMeasureSpec: Int)
    }

    /**
     * Pixel values shared by the view, both delegates and the animation. Item and icon sizes come
     * from attributes, paddings come from the bar drawable, and the totals come from onMeasure.
     */
    class Measurements {
        var itemHeight: Int = 0
        var itemWidth: Int = 0
        var topPadding: Int = 0
        var badgeSpacing: Int = 0
        var horizontalPadding: Float = 0f
        var verticalOffset: Float = 0f
        var spacing: Float = 0f
        val badgeRect: RectF = RectF()
        var iconSpacing: Int = 0
        var iconSize: Int = 0
        var totalHeight: Int = 0
        var totalWidth: Int = 0
    }

    /**
     * Each frame turns the points range into an animated pixel height and the badge points at that
     * height. It requires rewardItems to be non-empty, since it indexes into the list.
     */
    class GaugeAnimation(private val view: BkGaugeView) : Animation() {

        private fun computeVisiblePoints(interpolatedTime: Float): Float {
            // Calculate the starting container height
            val totalHeightFromPoints = view.measurements.itemHeight * (view
                    .rewardItems
                    .size - view.pointsToPosition(view.toPoints))

            // Calculate the target container height
            val currentStartingHeight = view.measurements.itemHeight * (view
                    .rewardItems
                    .size - view.pointsToPosition(view.fromPoints))

            // Calculate effective container height
            val effectiveContainerHeight: Float

            // Interpolated time 0 gives the toPoints height and time 1 gives the fromPoints
            // height. Example: at 0.5 the height is 150 + (0 − 150) × 0.5 = 75.
            effectiveContainerHeight = currentStartingHeight + (totalHeightFromPoints - currentStartingHeight) * (1 - interpolatedTime)

            // Counts whole rows from the top. Example: 75 / 100 gives index 0, the top row, which
            // holds item 2 (value 400, previous value 250).
            var index = (effectiveContainerHeight / view.measurements.itemHeight).toInt()

            /* Make sure index lie under allocated array size. */
            if (index == view.rewardItems.size) {
                index = view.rewardItems.size - 1
            }

            val itemIndex = view.rewardItems.size - 1 - index

            val currentItemPoints = view.rewardItems[itemIndex].value
            val previousItemPoints = if (itemIndex - 1 == -1) 0 else view.rewardItems[itemIndex - 1].value
            val pointRangeOfItem = currentItemPoints - previousItemPoints

            // Fraction of the row that is filled. Example: 1 − (75 − 0) / 100 = 0.25, so the badge
            // shows 250 + 150 × 0.25 = 287.5, rounded to 288.
            val positionWithingNode = 1f - (effectiveContainerHeight - (index * view.measurements.itemHeight)) / view.measurements.itemHeight
            view.badgePoints = (previousItemPoints + pointRangeOfItem * positionWithingNode).roundToInt()

            return effectiveContainerHeight

        }

        /**
         * Runs once per animation frame and drives the whole visual update.
         */
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            val time = computeVisiblePoints(interpolatedTime)
            Logger.tag("BkGaugeView").debug("time $time")

            /* Point have to change. */
            view.badgeSpacing = time.toInt()
            // The observer receives the same truncated pixel height that is stored in
            // badgeSpacing.
            view.currentStatusObserver?.onPointsChanged(view.badgeSpacing)
            // requestLayout leads to a new measure and draw pass, which reads the updated progress
            // values.
            view.requestLayout()

        }
    }

    /**
     * value is the threshold where the item's segment ends. rewards is iterated for events, each
     * with an id and an amount, and defaults to an empty EventProgress.
     */
    data class RewardItem(val value: Int, val rewards: EventProgress = EventProgress())

    /**
     * Notified on every animation frame.
     */
    interface StatusObserver {
        fun onPointsChanged(points: Int)
    }

    /**
     * Marker size comes from one drawable's intrinsic size. It is computed on first access and
     * then shared by every view. If the ResourceManager context is null at that moment, the size
     * stays 0.
     */
    companion object {
        val GAUGE_PROGRESS_ICON_HEIGHT: Int by lazy {
            val context = ResourceManager.getInstance().context
            if (context != null) {
                ContextCompat.getDrawable(context, DrawableIds.icon_dolar)?.intrinsicHeight ?: 0
            } else 0

        }

        val GAUGE_PROGRESS_ICON_WIDTH: Int by lazy {
            val context = ResourceManager.getInstance().context
            if (context != null) {
                ContextCompat.getDrawable(context, DrawableIds.icon_dolar)?.intrinsicWidth ?: 0
            } else 0
        }
    }

}
