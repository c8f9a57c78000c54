/*
 * Stacks up to two auto-sizing text views, built from the same XML attributes, to draw outlined
 * text. When the fill color attribute is set, a stroked copy is added first and a plain copy over
 * it, because FrameLayout draws later children on top. Text and pixel size go to both children,
 * but the touch listener and text color reach only the plain one. Each child reads its attributes
 * once at construction. With auto-size on, a child picks a size in onMeasure, caches it in
 * currentTextSize, applies it again in onLayout and drops it when the text changes.
 */
package com.dorrefen.bk.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import app.support.ResourceIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.TypefaceManager

class BkCustomTextView : FrameLayout {

    private var plainTextView: TextView? = null
    /**
     * Stays null unless the fill color attribute is present; the setters' safe calls then skip it.
     */
    private var strokedTextView: TextView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, ResourceIds.customTextView).apply {
            // The flag is read before recycle, and the finally block returns the TypedArray even
            // if the read throws.
            val shouldHandleStrokeStyle = try {
                hasValue(ResourceIds.customTextViewFillColor)
            } finally {
                recycle()
            }
            // The stroked view must be added before the plain one so the plain fill is drawn over
            // the outline; both parse the same attrs.
            if (shouldHandleStrokeStyle) {
                AutoSizeTextView(context, attrs, true).also {
                    strokedTextView = it
                    addView(it)
                }
            }
            AutoSizeTextView(context, attrs).also {
                plainTextView = it
                addView(it)
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        for (child in children) {
            child.visibility = visibility
        }
    }

    /**
     * The getter returns the last value stored here, starting at null; it is not read back from
     * the children.
     */
    var text: CharSequence? = null
        set(value) {
            strokedTextView?.text = value
            plainTextView?.text = value
            field = value
        }

    var textSize: Float = 0f
        set(value) {
            // The value is in pixels for both children, so 24f gives 24 px at any density; once a
            // child has a fitted auto-size, its next onLayout restores that size.
            strokedTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            plainTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            field = value
        }

    @SuppressLint("ClickableViewAccessibility")
    var touchListener: OnTouchListener? = null
        set(value) {
            // Only the plain view gets the listener; it is created in every case and is the top
            // child.
            plainTextView?.setOnTouchListener(value)
            field = value
        }

    var textColor: Int = -1
        set(value) {
            // Only the plain view is recolored, so the outline beneath keeps the fill color read
            // from XML.
            plainTextView?.setTextColor(value)
            field = value
        }

    /**
     * With stroked true and a fill color in XML it draws glyph outlines in that color; otherwise
     * it draws filled text, with a gradient and shadow when both colors are set.
     */
    private class AutoSizeTextView(context: Context,
                                   attrs: AttributeSet?,
                                   stroked: Boolean = false) : AppCompatTextView(context, attrs) {
        private var strokeColor = 0
        private var shadowColor = 0
        private var autoSizeEnabled = false
        /**
         * The copy is taken before applyAttributes runs, so trial sizes are measured without
         * touching the drawing paint and without the stroke style or typeface set later.
         */
        private val measurePaint = Paint(paint)
        /**
         * This is the size parsed by the superclass constructor; fitting starts from it, and the
         * grown and shrunk results are bounded by it.
         */
        private val orgTextSize = paint.textSize
        /**
         * Zero means no fitted size yet, and onMeasure fits the text only then.
         */
        private var currentTextSize = 0f
        private var isStroked = false

        init {
            applyAttributes(attrs, stroked)
        }

        private fun applyAttributes(attrs: AttributeSet?, stroked: Boolean) {
            // Set first because hasTextShadow, called below, reads it.
            isStroked = stroked
            context.obtainStyledAttributes(attrs, ResourceIds.customTextView).apply {
                try {
                    strokeColor = getColor(ResourceIds.customTextViewStrokeColor, 0)
                    shadowColor = getColor(ResourceIds.customTextViewShadowColor, 0)
                    // Auto-size is on only when the attribute is true and the API level is above
                    // N_MR1.
                    autoSizeEnabled = getBoolean(ResourceIds.customTextViewAutoSize, false)
                                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1

                    if (stroked && hasValue(ResourceIds.customTextViewFillColor)) {
                        // The defaults are a 1 px stroke width and a 15 px miter.
                        val strokeWidth = getDimensionPixelSize(ResourceIds.customTextViewStrokeWidth, 1)
                        val fillColor = getColor(ResourceIds.customTextViewFillColor, Color.BLACK)
                        val strokeMiter = getDimensionPixelSize(ResourceIds.customTextViewStrokeMiter, 15)
                        // Attribute value 1 gives BEVEL, 2 gives ROUND, and 0 or any other value
                        // gives MITER.
                        val strokeJoin = when (getInt(ResourceIds.customTextViewStrokeJoin, 0)) {
                            1 -> Paint.Join.BEVEL
                            2 -> Paint.Join.ROUND
                            else -> Paint.Join.MITER
                        }
                        setStrokeStyle(strokeWidth.toFloat(), strokeJoin, strokeMiter.toFloat())
                        // With the paint in STROKE style, this color becomes the outline color.
                        setTextColor(fillColor)
                    }
                } finally {
                    recycle()
                }
            }

            // Stroked views never get a shadow, because hasTextShadow excludes them.
            if (hasTextShadow())
                setShadowLayer(1.6f, 1.5f, 1.3f, Color.BLACK)

            // Only at or below N_MR1 does the typeface come from ResourceManager, using BODY_KEY
            // when the attribute is absent; the current style is kept, or 0 is used when there is
            // no typeface.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                context.obtainStyledAttributes(attrs, ResourceIds.typefaceStyle).apply {
                    val tfIndex = try {
                        getInt(ResourceIds.typefaceStyleTypeface, TypefaceManager.BODY_KEY)
                    } finally {
                        recycle()
                    }

                    ResourceManager.getInstance()
                            .getTypeface(tfIndex)?.also {
                                setTypeface(it, typeface?.style ?: 0)
                            }
                }
            }
        }

        private fun setStrokeStyle(strokeWidth: Float, join: Paint.Join, strokeMiter: Float) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.strokeJoin = join
            paint.strokeMiter = strokeMiter
        }

        /**
         * True only for a non-stroked view whose stroke and shadow colors are both non-zero.
         */
        private fun hasTextShadow() = strokeColor != 0 && shadowColor != 0 && !isStroked

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)

            if (changed && hasTextShadow())
                // The gradient is rebuilt only when the bounds change; it runs from strokeColor at
                // the top to shadowColor at the view's height, and CLAMP holds the end colors
                // beyond that range.
                paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(),
                                              strokeColor, shadowColor,
                                              Shader.TileMode.CLAMP)

            if (currentTextSize != 0f)
                // Applies the fitted size on each layout pass; zero skips this.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize)
        }

        override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter)
            // A new text is fitted again, from the original size, at the next measure.
            currentTextSize = 0f
            requestLayout()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            if (autoSizeEnabled) {
                // grow or shrink the text size step by step until the text fills the measured width
                if (currentTextSize == 0f) {
                    measurePaint.textSize = orgTextSize
                    var neededWidth = measurePaint.measureText(text.toString())
                    // Empty text measures 0, so no fit is done and the height below is the
                    // padding alone.
                    if (neededWidth != 0f) {
                        currentTextSize = orgTextSize
                        // The text fits the width inside the padding, which the measured width
                        // includes; a view squeezed below its padding fits text to no width.
                        val currentWidth = (measuredWidth - paddingLeft - paddingRight).coerceAtLeast(0)
                        // Example: orgTextSize 20, inner width 100, and text 80 wide at size 20.
                        // The size grows by 1 until the text is at least 100 wide, say at 25, then
                        // steps back to 24, never below 20. If the text is 130 wide instead, the
                        // size shrinks until the text is at most 100 wide, say at 15, never above
                        // 20. Text exactly 100 wide keeps 20.
                        if (neededWidth < currentWidth) {
                            while (currentWidth > neededWidth) {
                                currentTextSize += 1
                                measurePaint.textSize = currentTextSize
                                neededWidth = measurePaint.measureText(text.toString())
                            }
                            currentTextSize = (currentTextSize - 1).coerceAtLeast(orgTextSize)
                        } else {
                            while (currentWidth < neededWidth) {
                                currentTextSize -= 1
                                measurePaint.textSize = currentTextSize
                                neededWidth = measurePaint.measureText(text.toString())
                            }
                            currentTextSize = currentTextSize.coerceAtMost(orgTextSize)
                        }
                    }
                }
                // Height is the font's full line height at the fitted size plus the vertical
                // padding, so no glyph part above or below the baseline is cut.
                measurePaint.textSize = currentTextSize
                setMeasuredDimension(measuredWidth,
                                     measurePaint.fontMetricsInt.let { it.bottom - it.top } + paddingTop + paddingBottom)
            }
        }
    }

    companion object
}
