/*
 * Draws one filled shape, chosen by an integer attribute from the view xml, inside the padded
 * area. Attributes are read once, in init, into the two paints and the shape field. onDraw then
 * paints every shape twice: first with borderPaint, which carries the shadow layer, and then with
 * fillPaint on the same outline. The three paths are kept between frames and reset on each draw,
 * so drawing a frame allocates no path.
 */
package com.dorrefen.bk.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.support.ColorRes
import app.support.ResourceIds
import com.dorrefen.bk.ext.ResourceManager

/**
 * Custom view that draws a filled shape with a shadow.
 */
class ShapeRectView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Drawn first in each branch; the shadow layer set in applyAttributes makes it cast the shadow
     * that shows around the fill drawn over it.
     */
    private val borderPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = 5.0f
        }
    }

    /**
     * Drawn second over the same outline, in the colour read from the SORT_DATE attribute, or
     * black when that attribute is unset.
     */
    private val fillPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = 15.0f
        }
    }
    /**
     * Stays SQUARE when there are no attributes or when reading them fails.
     */
    private var shape: Shape = Shape.SQUARE

    // Triangle objects.
    private val trianglePath by lazy { Path() }

    // Pentagon objects.
    private val pentagonPath by lazy { Path() }

    // Cross objects.
    private val crossPath by lazy { Path() }

    private val x = FloatArray(5)
    private val y = FloatArray(5)

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context?, attributes: AttributeSet?) {
        if (attributes != null) {
            // When obtaining the array throws, it becomes null and every read below falls to its
            // elvis default, the same value the attribute default gives.
            val typedAttributes: TypedArray? = try {
                context?.obtainStyledAttributes(
                    attributes,
                    ResourceIds.BUTTON_ATTRS
                )
            } catch (e: Exception) {
                null
            }
            try {
                val borderColor: Int =
                    typedAttributes?.getColor(ResourceIds.SORT_DATE, Color.BLACK)
                        ?: Color.BLACK
                val shadowColor: Int =
                    typedAttributes?.getColor(
                        ResourceIds.SORT_NAME,
                        ResourceManager.getInstance().getColor(ColorRes.SHAPE_SHADOW)
                    )
                        ?: ResourceManager.getInstance().getColor(ColorRes.SHAPE_SHADOW)

                val shapeId = typedAttributes?.getInt(
                    ResourceIds.SORT_SCORE,
                    Shape.SQUARE.id
                )
                    ?: Shape.SQUARE.id

                // first throws for an id that no Shape has, such as 7; the catch then also skips
                // the two paint lines below, so shape stays SQUARE and both paints keep their
                // initial colours.
                shape = Shape.values().first { it.id == shapeId }

                fillPaint.color = borderColor
                borderPaint.setShadowLayer(4f, 0f, 0f, shadowColor)
            } catch (e: Exception) {
                // Keeps the default shape and paint colours.
            } finally {
                // Runs even when a read throws, so the array is always returned.
                typedAttributes?.recycle()
            }
        }
        // Software rendering is set even without attributes, because hardware-accelerated canvases
        // on older platform levels draw a paint's shadow layer only for text, not for these
        // shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        // These are the inner sizes; the right and bottom coordinates add the left and top padding.
        val safeViewWidth = width - paddingLeft - paddingRight
        val safeViewHeight = height - paddingTop - paddingBottom
        // Border first, fill second: swapping them would put the shadowed paint on top of the fill
        // colour.
        when (shape) {
            Shape.SQUARE -> {
                canvas.drawRect(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    (paddingLeft + safeViewWidth).toFloat(),
                    (paddingTop + safeViewHeight).toFloat(),
                    borderPaint
                )
                canvas.drawRect(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    (paddingLeft + safeViewWidth).toFloat(),
                    (paddingTop + safeViewHeight).toFloat(),
                    fillPaint
                )
            }
            // The radius is half the inner width only: with a width of 100 px and 10 px padding on
            // each side, centre x is 50 and the radius is 40, whatever the height.
            Shape.CIRCLE -> {
                canvas.drawCircle(
                    paddingLeft + safeViewWidth / 2.0f,
                    paddingTop + safeViewHeight / 2.0f,
                    safeViewWidth / 2.0f,
                    borderPaint
                )
                canvas.drawCircle(
                    paddingLeft + safeViewWidth / 2.0f,
                    paddingTop + safeViewHeight / 2.0f,
                    safeViewWidth / 2.0f,
                    fillPaint
                )
            }
            // Apex at the top centre, base along the bottom inner edge.
            Shape.TRIANGLE -> {
                trianglePath.reset()
                trianglePath.moveTo(paddingLeft + safeViewWidth / 2.0f, paddingTop.toFloat())
                trianglePath.lineTo((paddingLeft + safeViewWidth).toFloat(), (paddingTop + safeViewHeight).toFloat())
                trianglePath.lineTo(paddingLeft.toFloat(), (paddingTop + safeViewHeight).toFloat())
                trianglePath.lineTo(paddingLeft + safeViewWidth / 2.0f, paddingTop.toFloat())
                trianglePath.close()
                canvas.drawPath(trianglePath, borderPaint)
                canvas.drawPath(trianglePath, fillPaint)
            }
            // Vertices lie 72 degrees apart on a circle of radius width/2 centred at (width/2,
            // width/2); padding and height are not used. For a width of 100 the points run (50,0),
            // (97.6,34.5), (79.4,90.5), (20.6,90.5), (2.4,34.5). The 18 and 54 degree angles place
            // the outer and the lower pairs measured from the horizontal, and y grows downwards.
            Shape.PENTAGON -> {
                val center = width / 2.0f
                val radius = width / 2.0f
                val fiveCornersAngle = Math.toRadians(18.0)
                val threeCornersAngle = Math.toRadians(54.0)

                val startOutsetX = (center + Math.cos(fiveCornersAngle) * radius).toFloat()
                val startOutsetY = (center + Math.sin(-fiveCornersAngle) * radius).toFloat()
                val startInsetX = (center + Math.cos(threeCornersAngle) * radius).toFloat()
                val startInsetY = (center + Math.sin(threeCornersAngle) * radius).toFloat()
                val endInsetX = (center + Math.cos(threeCornersAngle) * -radius).toFloat()
                val endInsetY = (center + Math.sin(threeCornersAngle) * radius).toFloat()
                val endOutsetX = (center + Math.cos(fiveCornersAngle) * -radius).toFloat()
                val endOutsetY = (center + Math.sin(-fiveCornersAngle) * radius).toFloat()
                pentagonPath.reset()
                pentagonPath.moveTo(radius, 0f)
                pentagonPath.lineTo(startOutsetX, startOutsetY)
                pentagonPath.lineTo(startInsetX, startInsetY)
                pentagonPath.lineTo(endInsetX, endInsetY)
                pentagonPath.lineTo(endOutsetX, endOutsetY)
                pentagonPath.lineTo(radius, 0f)
                pentagonPath.close()
                canvas.drawPath(pentagonPath, borderPaint)
                canvas.drawPath(pentagonPath, fillPaint)
            }
            Shape.CROSS -> {
                // Non-zero winding fills the area where the two bars overlap, as both bars run the
                // same way round.
                crossPath.reset()
                crossPath.fillType = Path.FillType.WINDING
                // Half the horizontal width of each bar, so each bar is 10 px across and reaches 5
                // px past the inner left and right edges. With a width of 100 and padding of 10,
                // the first bar runs from x 5 to 15 at the top to x 85 to 95 at the bottom.
                val crossPenSize = 5f
                crossPath.moveTo(paddingLeft - crossPenSize, paddingTop.toFloat())
                crossPath.lineTo(paddingLeft + crossPenSize, paddingTop.toFloat())
                crossPath.lineTo(
                    (paddingLeft + safeViewWidth).toFloat() + crossPenSize,
                    (paddingTop + safeViewHeight).toFloat()
                )
                crossPath.lineTo(
                    (paddingLeft + safeViewWidth).toFloat() - crossPenSize,
                    (paddingTop + safeViewHeight).toFloat()
                )
                crossPath.lineTo(paddingLeft - crossPenSize, paddingTop.toFloat())
                // Second bar, from top-right to bottom-left.
                crossPath.moveTo(paddingLeft + safeViewWidth - crossPenSize, paddingTop.toFloat())
                crossPath.lineTo(paddingLeft + safeViewWidth + crossPenSize, paddingTop.toFloat())
                crossPath.lineTo(paddingLeft + crossPenSize, (paddingTop + safeViewHeight).toFloat())
                crossPath.lineTo(paddingLeft - crossPenSize, (paddingTop + safeViewHeight).toFloat())
                crossPath.lineTo(paddingLeft + safeViewWidth - crossPenSize, paddingTop.toFloat())
                crossPath.close()
                canvas.drawPath(crossPath, borderPaint)
                canvas.drawPath(crossPath, fillPaint)
            }
        }
    }

    /**
     * The ids are the integers the shape attribute holds; the lookup in applyAttributes needs each
     * id to match exactly one constant.
     */
    enum class Shape(val id: Int) {
        SQUARE(0), CIRCLE(1), TRIANGLE(2), PENTAGON(3), CROSS(4)
    }
}
