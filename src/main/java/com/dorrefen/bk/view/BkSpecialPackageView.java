/*
 * Shows an offer icon with a countdown to the offer event's player deadline. updateTimer refreshes
 * the text and posts the tick runnable, which calls updateTimer again a second later. This repeats
 * while time is left and the view is attached. Attaching restarts the countdown, detaching cancels
 * the pending tick, and setSpecialPackage refreshes at once.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.offers.TrackableOffer;
import com.dorrefen.common.model.BkDeviceDate;
import time.DurationFormatter;

/**
 * The castle screen's offer button: the offer's icon with the time left until its event's
 * deadline below it (updated every second while shown), pulsing while animation is enabled.
 */
public class BkSpecialPackageView extends FrameLayout {
    private static final long TICK_MILLIS = 1000;

    private final ImageView icon;
    private final TextView timer;
    /**
     * One Runnable instance, so removeCallbacks can find and cancel the tick already posted.
     */
    private final Runnable tick = this::updateTimer;
    @Nullable
    private TrackableOffer offer;

    public BkSpecialPackageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        timer = new TextView(context);
        timer.setTextColor(0xFFFFFFFF);
        addView(timer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setSpecialPackage(TrackableOffer offer) {
        this.offer = offer;
        updateTimer();
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setAnimationEnabled(boolean enabled) {
        if (enabled) {
            // Grows to 110% around the icon's centre over 600 ms, then shrinks back, repeating
            // without end.
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(600);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            icon.startAnimation(pulse);
        } else {
            icon.clearAnimation();
        }
    }

    public void stopAnimation() {
        icon.clearAnimation();
    }

    /** Shows the time left until the offer's event deadline; no deadline shows no time. */
    private void updateTimer() {
        // Dropping any pending tick first keeps at most one queued, even when the offer is set or
        // the view is attached between ticks.
        removeCallbacks(tick);
        BkDeviceDate deadline = offer != null ? offer.getEvent().getPlayerDeadline() : null;
        if (deadline == null) {
            timer.setText(null);
            return;
        }
        long left = deadline.remainingMillis();
        timer.setText(DurationFormatter.format(left));
        // For example, 2500 ms left is shown and rechecked a second later. At 0 or less, or once
        // detached, no tick is posted.
        if (left > 0 && isAttachedToWindow()) {
            postDelayed(tick, TICK_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before detaching so no tick runs while off screen; onAttachedToWindow starts it
        // again.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
