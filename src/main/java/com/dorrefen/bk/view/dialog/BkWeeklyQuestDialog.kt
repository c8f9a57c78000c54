/*
 * Shows weekly quest progress as a scrollable gauge, with a countdown timer, a title and a
 * description that ends in a tappable icon. Views come from a ScrollGaugePanelBinding inflated
 * once at construction. Init wires the taps, the arrows that follow scrolling, and a gauge
 * observer that scrolls to a reported position, then calls setupDialog. Callers fill the dialog
 * through showWeeklyQuests, showTimer, updateGauge and setCompletionCallback; tapping the icon
 * runs the callback, and the timer running out dismisses the dialog.
 */
package com.dorrefen.bk.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrefen.bk.view.BkCustomTextView
import com.dorrefen.bk.view.BkGaugeView
import com.dorrefen.bk.view.BkScrollView
import com.dorrefen.bk.view.BkTimerTextView
import com.dorrefen.common.model.BkDeviceDate
import app.callback2.Action
import app.layout.ScrollGaugePanelBinding
import app.events.presenter.WeeklyQuestDataHolder
import app.support.BkDialogType
import app.support.DrawableIds

class BkWeeklyQuestDialog(activity: Activity) : BaseDialog(activity, BkDialogType.standard) {
    private var _inflater: LayoutInflater? = LayoutInflater.from(activity)
    /**
     * Captured once at construction; nulling _inflater later does not change it.
     */
    private val inflater: LayoutInflater = _inflater ?: throw IllegalStateException("Detached from window")
    private var _binding: ScrollGaugePanelBinding? = ScrollGaugePanelBinding.inflate(inflater)
    private val binding: ScrollGaugePanelBinding = _binding ?: throw IllegalStateException("Detached from window")

    private val arrowDown: ImageView
        get() {
            return binding.bottomIcon
        }

    private val arrowUp: ImageView
        get() {
            return binding.topIcon
        }

    private val closeButton: ImageView
        get() {
            return binding.middleIcon
        }

    private val gaugeScroll: BkScrollView get() {
        return binding.scroll
    }

    private val gaugeView: BkGaugeView get() {
        return binding.gauge
    }

    init {
        closeButton.setOnClickListener { onCloseButtonClick(it) }
        // Here getContentView is binding.root, whose taps dismiss, and getRootView is
        // binding.content, whose taps are swallowed.
        getContentView().setOnClickListener { p -> onBackgroundClick(p) }
        getRootView().setOnClickListener { vw -> onContainerTap(vw) }
        // Shows both arrows and then hides each one whose direction can no longer scroll, so
        // content that fits hides both.
        gaugeScroll.setScrollChangedListener { _, _, _, _ ->
            arrowDown.visibility = View.VISIBLE
            arrowUp.visibility = View.VISIBLE
            if (!gaugeScroll.canScrollVertically(1)) {
                arrowDown.visibility = View.INVISIBLE
            }
            if (!gaugeScroll.canScrollVertically(-1)) {
                arrowUp.visibility = View.INVISIBLE
            }
        }
        gaugeView.currentStatusObserver = object : BkGaugeView.StatusObserver {
            override fun onPointsChanged(position: Int) {
                // The reported position is used as the vertical scroll offset in pixels;
                // horizontal scroll stays at 0.
                gaugeScroll.scrollTo(0, position)
            }
        }
        setupDialog()
    }

    private fun onCloseButtonClick(v: View) {
        dismiss()
    }

    private fun onBackgroundClick(v: View) {
        dismiss()
    }

    /**
     * Appends a placeholder and covers it with the icon, sized to its intrinsic bounds so that
     * ImageSpan can draw it. For "Win", the text becomes "Win^" (length 4) and the span covers
     * 3..4. If the drawable is missing, the "^" shows as plain text. Each call installs a new
     * touch listener bound to this text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setDescriptionText(text: String) {
        // The trailing "^" is the placeholder covered by the icon span
        val builder = SpannableString("$text^")
        val background: Drawable? = ContextCompat.getDrawable(context, DrawableIds.descriptionIcon)
        if (background != null) {
            background.setBounds(0, 0, background.intrinsicWidth, background.intrinsicHeight)
            val span = ImageSpan(background, ImageSpan.ALIGN_BOTTOM)
            builder.setSpan(span, builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        getMessageView().text = builder
        getMessageView().setOnTouchListener { p, e -> onDescriptionTouch(builder, p, e) }
    }

    /**
     * On ACTION_UP, maps the touch to a line and then to a character offset, and runs the callback
     * when an ImageSpan touches that offset. It always returns true, so the view consumes every
     * touch event; performClick keeps click handling and accessibility in step. The cast throws if
     * the view is not a TextView.
     */
    private fun onDescriptionTouch(buffer: SpannableString, widget: View?, event: MotionEvent?): Boolean {
        val widget_l = widget as TextView
        if (event != null) {
            if (event.action == MotionEvent.ACTION_UP) {
                val x = event.x
                val y = event.y
                val layout = widget_l.layout
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)
                val link = buffer.getSpans(off, off, ImageSpan::class.java)
                if (link.isNotEmpty()) {
                    completionCallback?.call()
                }
                widget_l.performClick()
            }
        }
        return true
    }

    /**
     * Stays null until setCompletionCallback is called; while it is null, icon taps do nothing.
     */
    private var completionCallback: Action? = null
    override fun getLayoutId(): Int {
        return DrawableIds.weeklyQuestDialog
    }

    override fun getRootView(): View {
        return binding.content
    }

    override fun getMessageView(): BkCustomTextView {
        return binding.footer
    }

    override fun getTimerView(): BkTimerTextView {
        return binding.timer
    }

    override fun getDescriptionView(): BkCustomTextView {
        return binding.title
    }

    override fun getContentView(): View {
        return binding.root
    }

    /**
     * Shows the views and starts the gauge animation.
     */
    override fun bindViews() {
        closeButton.visibility = View.VISIBLE
        getTimerView().visibility = View.VISIBLE
        getDescriptionView().visibility = View.VISIBLE
        getMessageView().visibility = View.VISIBLE
        gaugeView.playGaugeAnimation()
    }

    fun setCompletionCallback(completionCallback: Action?) {
        this.completionCallback = completionCallback
    }

    /**
     * The description is built with the maximum progress; calling this again replaces the texts,
     * the touch listener and the gauge items.
     */
    fun showWeeklyQuests(weeklyQuests: WeeklyQuestDataHolder) {
        getDescriptionView().text = weeklyQuests.getTitle(context)
        setDescriptionText(weeklyQuests.getText(context, weeklyQuests.getMaxProgress()))
        gaugeView.rewardItems = weeklyQuests.getGauges()
    }

    fun showTimer(deviceDate: BkDeviceDate?) {
        // A null date gives an offset of 0.
        val serverTimeOffset: Long = deviceDate?.remainingMillis() ?: 0
        // When the countdown ends, onTimerFinished dismisses the dialog.
        getTimerView().startTimer(BkDeviceDate.fromServerOffset(serverTimeOffset), { onTimerFinished() }, true)
    }

    fun updateGauge(min: Int, max: Int) {
        gaugeView.setPointsRange(min, max)
    }

    private fun onTimerFinished() {
        dismiss()
    }

    override fun onDetachedFromWindow() {
        // Runs the base class first, then drops the scroll and touch listeners and the callback so
        // that no late tap can invoke it.
        super.onDetachedFromWindow()
        gaugeScroll.setScrollChangedListener(null)
        getMessageView().setOnTouchListener(null)
        completionCallback = null
        _binding = null
        _inflater = null
    }

    private fun onContainerTap(view: View) {
        // Consumes taps on the panel so they do not reach the dismissing root view
    }
}
