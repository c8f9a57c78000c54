package com.dorrefen.bk.animations;

import android.graphics.PointF;

/**
 * Pairs frame timing with the image prefix that BitmapAnimation passes to
 * AnimationFlags.loadFrames.
 */
public interface Animatable {
    Timing getSettings();

    /** Prefix of the frame images of this animation. */
    String getPrefix();
    
    public interface Timing {
        void reset();

        float getScale();

        /**
         * Duration of a single frame; multiplied by the number of frames it gives the total duration.
         */
        int getFrameCount();

        int getAlpha(int frame, int durationMultiplier);

        boolean isRepeating();

        float getSpeed();

        /**
         * Offset applied after scaling; may be null.
         */
        PointF getOffset();

        /**
         * Whether the frames are mirrored horizontally.
         */
        boolean isFlipped();

    }
}
