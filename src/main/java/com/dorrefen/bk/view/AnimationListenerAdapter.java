package com.dorrefen.bk.view;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; subclasses override only the calls they need.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
