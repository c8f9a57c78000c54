package com.dorrefen.bk.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.errors.DateFormatter
import app.support.DimenIds
import app.support.ResourceIds
import app.support.StringIds
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.common.model.BkDeviceDate
import time.DurationFormatter
import java.util.concurrent.TimeUnit

/**
 * Text view that counts down with a [CountDownTimer].
 *
 *
 * A colour read from the view xml fills the elapsed share of the countdown,
 * see [startTimer].
 */
class BkTimerTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    private val cornerRadius: Int by lazy {
        ResourceManager.getInstance().getDimensionPixelSize2(
            DimenIds.TIMER_CORNER_RADIUS
        )
    }
    val timerPaint: Paint by lazy { Paint().apply { color = this@BkTimerTextView.color } }
    private var timer: CountDownTimer? = null
    private var finishAction: Action? = null
    private var tickListener: ResultCallback<Any?>? = null
    private var color = 0
    private var totalDuration = -1
    private var remainingSeconds: Long = -1

    init {
        readStyle(context, attrs)
    }

    private fun updateText(asDuration: Boolean, millisecondsRemaining: Long) {
        text = if (asDuration) DurationFormatter.format(millisecondsRemaining)
        else DateFormatter.format(
            context,
            BkDeviceDate.fromServerOffset(millisecondsRemaining)
        )
    }

    private fun readStyle(context: Context, attrs: AttributeSet?) {
        var typedArray: TypedArray? = null
        try {
            attrs?.let {
                typedArray = context.obtainStyledAttributes(it, ResourceIds.TIMER_ATTRS)
                // Without attributes the colour stays 0, which equals Color.TRANSPARENT, so no
                // fill is drawn.
                color = typedArray!!.getColor(ResourceIds.MODE_DEFAULT, DEFAULT_COLOR)
            }
        } finally {
            // Recycled in finally so the typed array is released even if reading the colour
            // throws.
            typedArray?.recycle()
        }
    }

    /**
     * Start showing countdown timer.
     *
     * @param date             Finish date.
     * @param timerFinishAction Action to perform when timer is finished.
     * @param asDuration       Shows the remaining time as a duration instead of a date.
     * @param totalDuration    Total seconds used for the background fill, -1 for none.
     * @param tickListener     Called on every tick with the remaining milliseconds.
     */
    fun startTimer(
        date: BkDeviceDate,
        timerFinishAction: Action,
        asDuration: Boolean = true,
        totalDuration: Int = -1,
        tickListener: ResultCallback<Any?>? = null
    ) {
        finishAction = timerFinishAction
        this.totalDuration = totalDuration
        this.tickListener = tickListener
        // Cancel before replacing, so a restarted view never keeps two timers ticking into the
        // same text.
        cancelTimer()
        // The timer runs for the millis left until the date; a date already past gives a
        // non-positive duration, so no tick runs and only the finish action fires.
        timer = createTimer(date.remainingMillis(), asDuration)
        timer?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The timer holds this view through its callbacks; cancelling and dropping the listeners
        // stops ticks from reaching a detached view.
        cancelTimer()
        tickListener = null
        finishAction = null
    }

    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // The fill is drawn only when a non-transparent colour came from the xml and a total
        // duration was given; -1 turns it off.
        if (color != DEFAULT_COLOR && totalDuration != -1) {
            val fillWidth =
                if (totalDuration == 0) 0f
                else (width.toFloat() * ((totalDuration - remainingSeconds).toFloat() / totalDuration))
            rect.set(0f, 0f, fillWidth, height.toFloat())
            canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), timerPaint)
        }
        // The fill is drawn before the text so the text stays on top of it.
        super.onDraw(canvas)
    }

    /**
     * Displays a placeholder text instead of the timer.
     * Stops the countdown timer if active.
     */
    fun showPlaceholder() {
        cancelTimer()
        text = ResourceManager.getInstance().getStringFromContext(context, StringIds.TIMER_PLACEHOLDER)
        requestLayout()
    }

    /**
     * Creates a [CountDownTimer], with 1000 ms tick to do countdown.
     *
     * @param duration Duration of timer.
     * @return created `CountDownTimer`.
     */
    private fun createTimer(duration: Long, asDuration: Boolean): CountDownTimer {
        return object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds are truncated, e.g. 59,900 ms becomes 59 s, which is what the fill
                // uses.
                remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                updateText(asDuration, millisUntilFinished)
                tickListener?.onResult(millisUntilFinished)
            }

            override fun onFinish() {
                finishAction?.let { it.call() }
            }
        }
    }

    fun start(date: BkDeviceDate, timerFinishAction: Action) {
        startTimer(date, timerFinishAction)
    }

    /**
     * Cancel started timer if any.
     */
    fun cancelTimer() {
        timer?.cancel()
    }

    companion object {
        private const val DEFAULT_COLOR = Color.TRANSPARENT
    }
}
