package com.dorrefen.bk.ui.main;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import views.ViewLifecycleListener;

/**
 * This handles swipe gestures for an activity/fragment by forwarding them to a listener. The listener holds the actual logic.
 */
public class SwipeGestureHandler implements ViewLifecycleListener {

    /**
     * canSwipe raises the needed fling distance from 5% to 40% of the screen width.
     */
    public interface SwipeListener {
        void onSwipeNext();
        void onSwipePrevious();
        boolean canSwipe();
    }

    private SwipeListener listener;
    private GestureDetector gestureDetector;

    public SwipeGestureHandler(Activity activity, SwipeListener listener) {
        this.listener = listener;
        initGestureDetector(activity);
    }

    /**
     * Drops the detector and listener so touches after the view is destroyed are ignored and
     * nothing stays referenced.
     */
    @Override
    public void onDestroyView() {
        this.gestureDetector = null;
        this.listener = null;
    }

    private void initGestureDetector(final Activity activity) {
        this.gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            // Measures the horizontal fling distance relative to the screen width and fires the appropriate swipe event accordingly
            public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {
                // The detector can deliver a null start event. The fling is consumed without
                // firing anything.
                if (start == null || finish == null) {
                    return true;
                }
                int delta = (int) (finish.getX() - start.getX());

                DisplayMetrics m = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics( m );
                // Distance as a percent of screen width. For example, -432 px on a 1080 px screen
                // gives -40.
                float delta_i = (float) delta / (float) m.widthPixels * 100.0f;

                float minimum = listener != null && listener.canSwipe() ? 40.0f : 5.0f;

                // A leftward fling, which has a negative delta, means next; a rightward one means
                // previous. Flings at or below the threshold are not consumed.
                if (Math.abs( delta_i ) > minimum) {
                    boolean next = delta_i < 0;
                    if (listener != null) {
                        if (next) {
                            listener.onSwipeNext();
                        } else {
                            listener.onSwipePrevious();
                        }
                    }
                } else {
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * This method will forward touch events to the gestureDetector
     *
     * @param event the touch event
     */
    public boolean onTouchEvent(MotionEvent event) {
        // False after onDestroyView, so the event passes on to other handlers.
        return this.gestureDetector != null && this.gestureDetector.onTouchEvent(event);
    }
}
