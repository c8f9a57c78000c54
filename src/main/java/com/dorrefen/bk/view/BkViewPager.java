/*
 * A ViewPager whose swiping can be switched off: while shouldSuppressSwiping is true, both touch
 * handlers return false without passing the event to ViewPager, so the pager neither takes
 * gestures from its pages nor scrolls; otherwise both defer to ViewPager.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This class is a simple viewpager which allows swiping to be suppressed/enabled using {@link #setShouldSuppressSwiping(boolean)}.
 */

public class BkViewPager extends ViewPager {
    private boolean shouldSuppressSwiping = false;

    public BkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !shouldSuppressSwiping && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !shouldSuppressSwiping && super.onTouchEvent(ev);
    }

    public void setShouldSuppressSwiping(boolean shouldSuppressSwiping) {
        this.shouldSuppressSwiping = shouldSuppressSwiping;
    }
}
