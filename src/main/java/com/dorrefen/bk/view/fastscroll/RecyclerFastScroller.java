/*
 * Draws a scrollbar track and a draggable thumb beside a RecyclerView and scrolls the list when
 * the thumb is dragged. setRecyclerView registers a scroll listener and an adapter observer; each
 * scroll then reveals the bar and requests a layout. onLayout sizes and places the thumb from the
 * list's scroll range and offset, or hides the bar when the content fits. A runnable posted on the
 * list slides the bar out by a small offset after a pause in scrolling. setRecyclerView must run
 * before the thumb is touched, as the touch listener calls the list directly.
 */
package com.dorrefen.bk.view.fastscroll;

import static ui.ApiClient.dpToPx;
import static ui.ApiClient.isRtl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import ui.ApiClient;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.support.ResourceIds;


/**
 * FastScroller is a scrollbar indicator consisting of the track
 * and draggable thumb. It follows a RecyclerView
 * via a RecyclerView.OnScrollListener. Use RecyclerFastScroller.setRecyclerView()
 * to set the RecyclerView.
 */
public class RecyclerFastScroller extends FrameLayout {

    /**
     * Delay in ms between the last scroll or release and the slide-out; 1500 by default.
     */
    private final int hideDelayMs;
    private final boolean autoHide;

    private final int thumbColor;
    private final int pressedThumbColor;
    private final int trackColor;
    private final int minThumbHeight;

    protected final View thumb;
    protected final View track;
    protected View.OnTouchListener touchListener;
    private int touchTargetWidth;
    private int insetWidth;

    private RecyclerView recyclerView;

    private boolean adapterRegistered;
    private RecyclerView.Adapter registeredAdapter;
    /**
     * True when the last layout found that the thumb would fill the track; reveal then does
     * nothing.
     */
    private boolean thumbFull;
    /**
     * Set while the slide-in animation runs, so repeated scroll events do not restart it.
     */
    private boolean animatingOut;

    private AnimatorSet animatorSet;

    /**
     * Shift applied while hidden: 8dp toward the end edge, positive in left-to-right layouts and
     * negative in right-to-left.
     */
    private final int hiddenOffset;

    private final Runnable hideRunnable;

    /**
     * Only onChanged is overridden, so only a full data-set change relayouts the bar; item-range
     * notifications fall to the base class's empty defaults.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            requestLayout();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            reveal(true);
        }
    };

    public RecyclerFastScroller(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // Unset attributes fall back to theme colors, a 24dp touch width, a 1500 ms hide delay and
        // auto-hide on.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.TROOP_ATTRS, defStyleAttr, defStyleRes);

        trackColor = a.getColor(ResourceIds.TAB_OVERVIEW, ApiClient.resolveColor(context, androidx.appcompat.R.attr.colorControlNormal));

        thumbColor = a.getColor(ResourceIds.TAB_DETAILS, ApiClient.resolveColor(context, androidx.appcompat.R.attr.colorControlNormal));

        pressedThumbColor = a.getColor(ResourceIds.TAB_HEROES, ApiClient.resolveColor(context, androidx.appcompat.R.attr.colorAccent));

        touchTargetWidth = a.getDimensionPixelSize(ResourceIds.TAB_HISTORY, dpToPx(context, 24));

        hideDelayMs = a.getInt(ResourceIds.TAB_VAULT, 1500);

        autoHide = a.getBoolean(ResourceIds.TAB_GIFTS, true);

        a.recycle();

        minThumbHeight = dpToPx(context, 48);

        // The bar's own width is the minimum thumb height, 48dp, which is also the largest touch
        // width setTouchTargetWidth accepts.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(minThumbHeight, ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(layoutParams);

        track = new View(context);
        thumb = new View(context);

        addView(track);
        addView(thumb);

        // Must follow the addView calls, since it sets the track's and thumb's layout params and
        // drawables.
        setTouchTargetWidth(touchTargetWidth);

        hiddenOffset = (isRtl(getContext()) ? -1 : 1) * dpToPx(getContext(), 8);

        hideRunnable = () -> hide();

        thumb.setOnTouchListener(new OnTouchListener() {

            private float startY;

            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The external listener sees every event first, but its return value is ignored.
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                    thumb.setPressed(true);

                    recyclerView.stopScroll();

                    recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                    // startY keeps the track height at press time; in later moves startY minus the
                    // current height shifts the finger position if the track was resized mid-drag.
                    startY = track.getHeight();
                    lastY = event.getY() + thumb.getY() + track.getY();

                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                    float currentY = event.getY() + thumb.getY() + track.getY();
                    float delta = currentY + (startY - track.getHeight()) - lastY;
                    // Turns the finger's movement into a fraction of the track height and scales
                    // it to the scroll range: a 20 px move on a 1000 px track with a 5000 px range
                    // gives 0.02 and scrolls 100 px.
                    float currentPercent = delta / startY;

                    int scrollBy = (int)((recyclerView.computeVerticalScrollRange() * currentPercent));
                    scrollContent(scrollBy);
                    // lastY advances to this event's position, so each move scrolls only by its
                    // own increment.
                    lastY = currentY + (startY - track.getHeight());

                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {

                    lastY = -1;

                    recyclerView.stopNestedScroll();

                    thumb.setPressed(false);

                    scheduleHide();
                }

                // Consumes every event so the thumb keeps the whole gesture.
                return true;
            }
        });

        setTranslationX(hiddenOffset);
        // Hidden, the thumb takes no touches, as hide() leaves it: its touch target still lies over the
        // list's end edge, where a row's button is.
        thumb.setEnabled(false);
    }

    /**
     * Observes only the adapter attached at this moment.
     */
    private void registerAdapter() {
        recyclerView.addOnScrollListener(scrollListener);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
            adapterRegistered = true;
            registeredAdapter = adapter;
        }
    }

    private void hide() {
        // A hide that arrives mid-drag is skipped; the release schedules a new one.
        if (!thumb.isPressed()) {

            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
            }

            animatorSet = new AnimatorSet();
            PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, hiddenOffset);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofPropertyValuesHolder(RecyclerFastScroller.this, pvhTranslateX);
            scaleXAnim.setInterpolator(new FastOutLinearInInterpolator());
            scaleXAnim.setDuration(150);
            // Touches are turned off when the slide-out starts, not when it ends.
            thumb.setEnabled(false);
            animatorSet.play(scaleXAnim);

            animatorSet.start();
        }
    }

    void scheduleHide() {
        if (recyclerView != null && autoHide) {
            // Removing the pending runnable first restarts the countdown, so the bar hides
            // hideDelayMs after the latest call.
            recyclerView.removeCallbacks(hideRunnable);
            recyclerView.postDelayed(hideRunnable, hideDelayMs);
        }
    }

    private void updateTrackDrawable() {
        Drawable d;

        if (!isRtl(getContext())) {
            // Insetting the start side by insetWidth leaves only the 8dp end strip colored; alpha
            // 57 of 255 keeps the track faint.
            d = new InsetDrawable(new ColorDrawable(trackColor), insetWidth, 0, 0, 0);
        } else {
            d = new InsetDrawable(new ColorDrawable(trackColor), 0, 0, insetWidth, 0);
        }

        d.setAlpha(57);
        ApiClient.setBackground(track, d);
    }

    private void updateThumbDrawable() {

        StateListDrawable bg  = new StateListDrawable();

        if (!isRtl(getContext())) {
            // The pressed state goes first, because a StateListDrawable picks the first matching
            // set and the empty set matches every state.
            bg.addState(View.PRESSED_ENABLED_STATE_SET, new InsetDrawable(new ColorDrawable(pressedThumbColor), insetWidth, 0, 0, 0));
            bg.addState(View.EMPTY_STATE_SET, new InsetDrawable(new ColorDrawable(thumbColor), insetWidth, 0, 0, 0));
        } else {
            bg.addState(View.PRESSED_ENABLED_STATE_SET, new InsetDrawable(new ColorDrawable(pressedThumbColor), 0, 0, insetWidth, 0));
            bg.addState(View.EMPTY_STATE_SET, new InsetDrawable(new ColorDrawable(thumbColor), 0, 0, insetWidth, 0));
        }

        ApiClient.setBackground(thumb, bg);
    }

    /**
     * Attaches the FastScroller to the RecyclerView, and takes care of the scroll logic.
     *
     * @param rv The RecyclerView to attach to
     */
    public void setRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
        registerAdapter();
    }

    public void scheduleHideNow() {
        if (recyclerView != null && autoHide) {
            recyclerView.removeCallbacks(hideRunnable);
            // A zero delay still posts, so the hide runs after the current message rather than
            // inside this call.
            recyclerView.postDelayed(hideRunnable, 0);
        }
    }

    /**
     * Called when the RecyclerView scrolls. Makes the FastScroller appear
     * as well as making the FastScroller draggable, then schedules it to hide again.
     *
     * Override this method to modify the FastScroller animation.
     *
     * @param b If true the FastScroller slides in animated, if false it is shown at once.
     */
    public void reveal(boolean b) {
        requestLayout();

        // thumbFull is read inside the posted block, not at call time; when it is set, the bar
        // stays hidden and no hide is scheduled.
        post(() -> {

            if (thumbFull) {
                return;
            }

            thumb.setEnabled(true);

            if (b) {

                // Starts a slide-in only when the bar is off its resting position and no slide-in
                // is already running.
                if (!animatingOut && getTranslationX() != 0) {

                    if (animatorSet != null && animatorSet.isStarted()) {
                        animatorSet.cancel();
                    }

                    animatorSet = new AnimatorSet();
                    PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofPropertyValuesHolder(RecyclerFastScroller.this, pvhTranslateX);
                    scaleXAnim.setInterpolator(new LinearOutSlowInInterpolator());
                    scaleXAnim.setDuration(100);

                    scaleXAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animatingOut = false;
                        }
                    });

                    animatingOut = true;

                    animatorSet.play(scaleXAnim);
                    animatorSet.start();
                }

            } else {
                setTranslationX(0);
            }

            // Every reveal, animated or not, restarts the auto-hide countdown.
            scheduleHide();
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        if (recyclerView != null) {

            RecyclerView.Adapter adapter = registeredAdapter;

            // Unregisters only the adapter recorded at registration, and only once, as the flag
            // and reference are cleared.
            if (adapter != null && adapter.hasObservers() && adapterRegistered) {
                adapter.unregisterAdapterDataObserver(adapterObserver);
                adapterRegistered = false;
                registeredAdapter = null;
            }

            recyclerView.removeOnScrollListener(scrollListener);

            // Dropping the listeners keeps a later animation end from firing the callback.
            if (animatorSet != null) {
                animatorSet.removeAllListeners();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int top, int r, int b) {
        super.onLayout(changed, l, top, r, b);
        if (!hasRecyclerView()) {
            return;
        }

        int offset = recyclerView.computeVerticalScrollOffset();
        // The track height is used as the visible height: a 1000 px track with a 4000 px extent
        // gives a 250 px thumb.
        int extent = recyclerView.computeVerticalScrollRange() + recyclerView.getPaddingBottom();
        int rh = track.getHeight();
        int vh = (int) (rh * ((rh / (float) extent)));

        if (vh < minThumbHeight) {
            // Ensure this is always visible and draggable.
            vh = minThumbHeight;
        }

        // The thumb reaching the track height, from content that fits or from the 48dp floor on a
        // short track, hides the bar and blocks reveal.
        if (vh >= rh) {

            // Hide the thumb completely
            setTranslationX(hiddenOffset);
            thumb.setEnabled(false);
            thumbFull = true;
            return;
        }

        thumbFull = false;

        // Maps the offset over the scrollable distance onto the thumb's free travel: offset 1500,
        // extent 4000, track 1000 and thumb 250 give 1500/3000 = 0.5 of 750 px, so y = 375.
        int y = (int) (((offset / (float) (extent - rh)) * (rh - vh)));

        thumb.layout(thumb.getLeft(), y, thumb.getRight(), y + vh);
    }

    private boolean hasRecyclerView() {
        return recyclerView != null;
    }

    /**
     * Scrolls vertically by a pixel amount; does nothing without a list.
     */
    void scrollContent(int amount) {
        if (recyclerView == null || thumb == null) {
            return;
        }

        recyclerView.scrollBy(0, amount);
    }

    public void setTouchTargetWidth(int touchTargetWidth) {
        this.touchTargetWidth = touchTargetWidth;
        // Leaves a colored strip 8dp wide at the end side; the default 24dp target gives a 16dp
        // inset.
        insetWidth = this.touchTargetWidth - dpToPx(getContext(), 8);

        // Widths above 48dp are rejected with a RuntimeException.
        if (touchTargetWidth > dpToPx(getContext(), 48)) {
            throw new RuntimeException("Touch target width cannot be larger than 48dp!");
        }

        // Aligns the thumb to the end side of the touch target
        track.setLayoutParams(new LayoutParams(touchTargetWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        thumb.setLayoutParams(new LayoutParams(touchTargetWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

        updateThumbDrawable();
        updateTrackDrawable();
    }
}
