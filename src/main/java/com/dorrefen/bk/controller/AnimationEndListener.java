package com.dorrefen.bk.controller;

import android.view.animation.Animation;

/**
 * Animation listener of a controller that reacts only to the end of the animation.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    protected final Controller controller;

    public AnimationEndListener(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
