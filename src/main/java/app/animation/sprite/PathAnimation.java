/*
 * Timing for an Animatable: moves an offset linearly from a start to an end point over a duration,
 * reports a fade-in or fade-out alpha, and tracks expiry from a start time that is set lazily. The
 * clock starts the first time isExpired runs, through getOffset or isActive, and reset sets it
 * back to zero so the next check restarts it. Instances are made through Builder, where a duration
 * of -1 means a fixed offset that never expires.
 */
package app.animation.sprite;

import android.animation.IntEvaluator;
import android.graphics.PointF;

import com.dorrefen.bk.animations.Animatable;

import java.util.concurrent.TimeUnit;

import time.DurationFormatter;

/**
 * Describes the translation of coordinates from start to end of an Animatable.
 */
public final class PathAnimation implements Animatable.Timing {

    private final PointF start, end;
    private final long duration;
    /**
     * Zero means not started; isExpired sets it to the current time on its first call, and reset
     * clears it.
     */
    private long startTime;
    private final boolean repeat;
    private final float startScale;
    private final float endScale;
    private final PointEvaluator interpolator = new PointEvaluator();

    private final IntEvaluator evaluator = new IntEvaluator();

    /**
     * 0 fades in, 1 fades out, and any other value, such as the builder default -1, keeps full
     * alpha.
     */
    private final int mode;
    /**
     * Number of frames the fade spans; the getAlpha parameter of the same name is not used.
     */
    private final int frameCount;
    /**
     * Length of one frame in the same unit as duration; duration divided by it gives the total
     * number of frames.
     */
    private final int frameDuration;

    /**
     * Retrieves the midstate position.
     *
     * @return current point in time between start and end
     */
    private PointF currentPosition() {
        // e.g. 500 ms into a 2000 ms duration gives 0.25, a quarter of the way from start to end.
        float fraction = (DurationFormatter.now() - startTime) / (float) duration;
        return interpolator.interpolate(fraction,  start, end);
    }

    /**
     * Alpha for the current time: fades in over the first frames in mode 0
     * and out over the last frames in mode 1.
     */
    @Override
    public int getAlpha(int frameCount, int state) {
        long now = DurationFormatter.now();
        // e.g. duration 2000, frameDuration 100 and frameCount 5 give 20 frames; in mode 0 at
        // elapsed 2 the alpha is 0.4 of 255, i.e. 102, and in mode 1 at elapsed 17 three frames
        // remain, giving 0.6 of 255, i.e. 153.
        long frames = duration / frameDuration;
        long elapsed = (now - startTime) / frameDuration;
        final int alphaMax = 255;
        final int alphaMin = 0;

        if (mode == 0) {
            if (elapsed < this.frameCount) {
                return evaluator.evaluate((float)elapsed / this.frameCount, alphaMin, alphaMax);
            }
        }

        // Fades out over the last frameCount frames; once elapsed passes the total, the remaining
        // count is held at zero.
        if (mode == 1) {
            long remainingTime = Math.max(0L, frames - elapsed);
            if (remainingTime <= this.frameCount) {
                return evaluator.evaluate((float)remainingTime / this.frameCount, alphaMin, alphaMax);
            }
        }

        return alphaMax;
    }

    /**
     * Starts the clock on its first call; expiry means strictly later than startTime plus
     * duration.
     */
    private boolean isExpired() {
        if(startTime == 0L) {
                startTime = DurationFormatter.now();
        }
        return startTime + duration < DurationFormatter.now();
    }

    private PathAnimation(int frameCount, float startX, float startY, float endX, float endY, long duration, float startScale,
                          float endScale, boolean repeat, int mode, int frameDuration) {
        this.start = new PointF(startX, startY);
        this.end = new PointF(endX, endY);
        this.duration = duration;
        this.startScale = startScale;
        this.endScale = endScale;
        this.repeat = repeat;
        this.mode = mode;
        this.frameCount = frameCount;
        this.frameDuration = frameDuration;
    }

    @Override
    public PointF getOffset() {
        // -1 is the builder default when no duration is set, so the offset stays at the start
        // point.
        if ( duration == -1 ) {
            return start;
        }
        // null tells the caller the movement has ended.
        return (isExpired())? null : currentPosition();
    }

    @Override
    public void reset() {
        this.startTime = 0;
    }

    @Override
    public float getScale() {
        return startScale;
    }

    @Override
    public int getFrameCount() {
        // Returns the per-frame duration, which FrameAnimation.getFrameIndex subtracts once per
        // frame.
        return frameDuration;
    }

    @Override
    public boolean isRepeating() {
        return repeat;
    }

    public boolean isActive() {
        // A fixed timing is always active; otherwise this call can start the clock through
        // isExpired.
        return duration == -1L || !isExpired();
    }

    @Override
    public float getSpeed() {
        // The speed slot carries the end scale.
        return endScale;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }


    /**
     * Defaults are no end point, duration -1 (fixed offset), scale 1, no repeat and mode -1 (no
     * fade); frameDuration starts at 0, which build rejects, so setFrameDuration must be called.
     */
    public static class Builder {

        int frameDuration;
        private float endX = -1f;
        private float endY = -1f;
        private long durationMillis = -1L;
        private final float startX,startY;
        private float startScaleValue = 1.0f;
        private float endScaleValue = 1.0f;
        private boolean repeatFlag = false;
        private int mode = -1;
        private int frameCount = -1;


        public Builder(float startX, float startY) {
            this.startX = startX;
            this.startY = startY;
        }

        public PathAnimation build() {
            // -1 doubles as the unset marker, so an end coordinate of exactly -1 counts as unset;
            // an end without a duration passes and leaves the offset fixed at start.
            if (durationMillis != -1L && (endX == -1f || endY == -1f)) {
                throw new IllegalStateException("You can't set end coordinates without duration of movement from " +
                        "start to end point");
            }
            if (frameDuration == 0) {
                throw new IllegalStateException("We can't have animation without frame duration");
            }
            return new PathAnimation(frameCount,	startX, startY, endX, endY, durationMillis, startScaleValue,
                    endScaleValue, repeatFlag, mode, frameDuration);
        }

        public Builder setEnd(float endX, float endY) {
            this.endX = endX;
            this.endY = endY;
            return this;
        }

        public Builder setGrid(int frameCount, int mode) {
            this.frameCount = frameCount;
            this.mode = mode;
            return this;
        }

        public Builder setFrameDuration(int duration) {
            this.frameDuration = duration;
            return this;
        }

        public Builder setRepeat(boolean repeat) {
            this.repeatFlag = repeat;
            return this;
        }

        public Builder setDurationSeconds(int duration) {
            // Whole seconds only; e.g. 3 becomes 3000 ms.
            this.durationMillis = TimeUnit.SECONDS.toMillis(duration);
            return this;
        }

        public Builder setStartScale(float startScale) {
            this.startScaleValue = startScale;
            return this;
        }

        public Builder setEndScale(float endScale) {
            this.endScaleValue = endScale;
            return this;
        }

    }

}
