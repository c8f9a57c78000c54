/*
 * Wraps the frame bitmaps loaded for an Animatable's prefix, together with its timing settings and
 * a Matrix that is rebuilt for each frame. setScale stores the scale and mirrors the matrix when
 * the settings ask for flipping. applyTransform combines that with the timing scale, the frame and
 * the offset.
 */
package com.dorrefen.bk.animations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

import app.map.HabitatSprites;
import app.support.GameSession;

import bitmapcache.AnimationFlags;

public abstract class BitmapAnimation {
    private final List frames;
    private final Animatable settings;
    private final Matrix transform;
    private final long duration;
    private float scale;

    public BitmapAnimation(GameSession context, Animatable animatable) {
        // The size check runs after the private constructor has computed the duration, so an empty
        // frame list still throws before the object can be used.
        this(AnimationFlags.loadFrames(context, animatable.getPrefix()), animatable);
        if (frames.size() == 0) {
            throw new IllegalStateException("Client should have at least one image for animation " +
                    "with prefix " + animatable.getPrefix());
        }
    }

    private BitmapAnimation(List frames, Animatable settings) {
        this.settings = settings;
        this.frames = frames;
        // Example: a frame count of 3 with 10 loaded bitmaps gives a duration of 30.
        duration = settings.getSettings().getFrameCount() * frames.size();
        transform = new Matrix();
    }

    private void applyTransform(int frame) {
        transform.reset();
        final Animatable.Timing timing = settings.getSettings();
        transform.preScale(timing.getScale(), timing.getScale());
        setScale(scale);
        final float frameScale = frame * scale;
        transform.preScale(frameScale, frameScale);
        final PointF point = timing.getOffset();
        if (point != null) {
            transform.postTranslate(point.x * frameScale, point.y * frameScale);
        }
    }

    public Animatable getSettings() {
        return settings;
    }

    protected List getFrames() {
        return frames;
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap getFrame(int frame) {
        // -1 means no frame; any other value must be a valid list index.
        return frame == -1 ? null : (Bitmap) frames.get(frame);
    }

    public void setScale(float scale) {
        this.scale = scale;
        if (settings.getSettings().isFlipped()) {
            // Shift that brings the mirrored image back into place, e.g. width 100, scale 0.5 and
            // timing scale 2 give a shift of 100.
            final float horizontalFlip = ((Bitmap) frames.get(0)).getWidth() * this.scale * settings.getSettings().getScale();
            transform.preScale(-1, 1);
            transform.postTranslate(horizontalFlip, 0);
        }
    }

    protected Matrix getTransform() {
        return transform;
    }

    public void draw(Canvas canvas, int frame) {
        applyTransform(frame);
    }

    public float getScale() {
        return scale;
    }

    public void recycleFrames() {
        for (Bitmap b : (List<Bitmap>) frames) {
            HabitatSprites.recycle(b);
        }
    }
}
