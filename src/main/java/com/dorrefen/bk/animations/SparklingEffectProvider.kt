/*
 * Fills a FrameLayout with sparkle images of random size, position, rotation and opacity. When the
 * animations preference is on, it moves each one along an arc while it fades out, then replaces
 * it, so the sparkle count holds until the effect stops. startAnimation stores the layout size
 * that randomX and randomY read, adds the sparkles and starts a one-minute timer. When the timer
 * fires, stopAndRemoveSparkles runs on the main thread. That method cancels every tracked
 * animator, clears the layout and disposes the timer.
 */
package com.dorrefen.bk.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import app.support.DrawableIds
import com.dorrefen.bk.ext.ResourceManager
import app.support.IntegerIds
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import rxutil.DisposableUtils
import timber.log.Timber
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class SparklingEffectProvider {
    private var layoutWidth = 0
    private var layoutHeight = 0
    private var animationSubscription: Disposable? = null
    private val activeAnimators: ArrayList<ViewPropertyAnimator> = ArrayList(0)

    fun startAnimation(layout: FrameLayout?, activity: Activity?) {
        if (layout == null || activity == null) {
            return
        }
        // The size is read here, so the layout should already be measured. With a width of 0,
        // randomX falls back to nextInt(1) and every sparkle sits at x = 100.
        layoutWidth = layout.width
        layoutHeight = layout.height
        layout.visibility = View.VISIBLE
        val sparkleCount = activity.resources.getInteger(IntegerIds.sparkle_count)
        // In right-to-left layouts the random offset goes into the right margin instead of the
        // left.
        val reverse = ViewCompat.getLayoutDirection(layout) == ViewCompat.LAYOUT_DIRECTION_RTL
        for (x in 0 until sparkleCount) {
            addSparkle(layout, activity, reverse)
        }
        // Drops any earlier timer so that repeated starts leave only one pending stop.
        DisposableUtils.dispose(animationSubscription)
        // Stops all sparkles after one minute.
        animationSubscription = Observable.timer(1L, TimeUnit.MINUTES).timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ stopAndRemoveSparkles(layout) },
                        { throwable ->
                            Timber.tag("SparklingEffectProvider").e(throwable)
                        })
    }

    fun stopAnimation(layout: FrameLayout?) {
        if (layout == null) return
        stopAndRemoveSparkles(layout)
        layout.visibility = View.GONE
    }

    private fun addSparkle(layout: FrameLayout, activity: Activity, reverse: Boolean) {
        val size: Int = randomSize()
        val params = FrameLayout.LayoutParams(size, size)
        // Centres the sparkle on the random x, e.g. x = 500 and size = 80 give a margin of 460.
        val margin = randomX() - size / 2
        params.rightMargin = if (reverse) margin else 0
        params.leftMargin = if (reverse) 0 else margin
        params.topMargin = randomY()
        val view = createSparkleView(activity)
        layout.addView(view, params)
        // With animations off, sparkles are added but stay static and are never replaced.
        if (ResourceManager.getInstance().defaultPreferences.getBoolean("areAnimationsEnabled", true)) {
            // Rotates back to 0 and fades out over a random 1000 to 2999 ms.
            val animator = view.animate()
                    .rotation(0f)
                    .alpha(0f)
                    .setDuration((Random().nextInt(2000) + 1000).toLong())
                    .setUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        // The sideways direction is picked once per sparkle, when the listener is
                        // created.
                        private val direction = if (Random().nextBoolean()) 1 else -1
                        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                            // v runs from 0 to 1. At 0 the offset is (0, -100), at 0.5 it is
                            // (±100, 0) and at 1 it is (0, 100), so the sparkle sweeps a half
                            // circle of radius 100 from above to below.
                            val v = valueAnimator.animatedValue as Float
                            view.translationX = (100.0 * direction * sin(Math.PI * v.toDouble())).toFloat()
                            view.translationY = (-100.0 * cos(v.toDouble() * Math.PI)).toFloat()
                        }
                    })
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator) {
                            view.clearAnimation()
                            layout.removeViewInLayout(view)
                            // Each finished sparkle spawns a replacement with the same direction
                            // flag, which keeps the count constant.
                            addSparkle(layout, activity, reverse)
                        }

                    })
            animator.start()
            activeAnimators.add(animator)
        }
    }

    private fun stopAndRemoveSparkles(layout: FrameLayout) {
        val animatorsToCancel = ArrayList(activeAnimators)
        for (animator in animatorsToCancel) {
            // Listeners are detached before cancel, because otherwise the end callback would add a
            // new sparkle during shutdown.
            animator.setListener(null)
            animator.setUpdateListener(null)
            animator.cancel()
        }
        val numSparkles: Int = layout.childCount
        for (i in 0 until numSparkles) {
            layout.getChildAt(i).clearAnimation()
        }
        layout.removeAllViews()
        activeAnimators.clear()
        // Also disposes the timer when it is the timer itself that triggered this stop.
        DisposableUtils.dispose(animationSubscription)
    }

    private fun createSparkleView(activity: Activity): ImageView {
        val view = ImageView(activity)
        view.setBackgroundResource(DrawableIds.sparkle)
        view.imageAlpha = randomAlpha()
        view.rotation = randomRotation().toFloat()
        return view
    }

    private fun randomAlpha(): Int {
        val min: Int = 125; // Min alpha amount.
        val max: Int = 255; // Max alpha amount.
        // The result lies between 125 and 254. max(1, …) keeps the nextInt bound positive.
        return Random().nextInt(max(1, max - min)) + min
    }

    private fun randomRotation(): Int {
        val min: Int = 0
        val max: Int = 360
        // The result lies between 0 and 359 degrees.
        return Random().nextInt(max(1, max - min)) + min
    }

    private fun randomSize(): Int {
        val min: Int = 50;// Min sparkle size in pixels.
        val max: Int = 100;// Max sparkle size in pixels.
        // The result lies between 50 and 99 pixels.
        return Random().nextInt(max(1, max - min)) + min
    }

    private fun randomX(): Int {
        val min: Int = 100// Min sparkle x.
        // Uses the width stored by startAnimation. For a width of 1080, x lies between 100 and
        // 979.
        val max: Int = layoutWidth - 100 // Max sparkle x.
        return Random().nextInt(max(1, max - min)) + min
    }

    private fun randomY(): Int {
        val min: Int = 100 // Min sparkle y.
        // Uses the height stored by startAnimation. Heights of 300 or less always give y = 100.
        val max: Int = layoutHeight - 100 // Max sparkle y.
        return Random().nextInt(max(1, max - min)) + min
    }

    companion object {
    }
}
