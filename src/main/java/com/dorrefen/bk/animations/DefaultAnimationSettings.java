/*
 * Constant timing settings: always opaque, repeating and never flipped, with a fixed scale, speed
 * and frame count and a mutable offset.
 */
package com.dorrefen.bk.animations;

import android.graphics.PointF;

import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * Fixed animation settings with an offset that may be placed relative to a habitat.
 */
public class DefaultAnimationSettings implements Animatable.Timing {

    private final float scale;
    private final float speed;
    private final int frameCount;
    private final PointF offset;

    public DefaultAnimationSettings(int frameCount) {
        // The defaults are speed 2.0, offset (0, 0), no habitat and scale 2.0.
        this(frameCount, 2.0F, 0, 0, null, 2.0F);
    }

    private DefaultAnimationSettings(int frameCount, float speed, float offsetX, float offsetY,
                                     PublicHabitat habitat, float scale) {
        // getOffset returns this same PointF and setOffset updates it in place, so anyone holding
        // it sees later changes.
        offset = new PointF();
        this.scale = scale;
        this.speed = speed;
        this.frameCount = frameCount;
        setOffset(offsetX, offsetY, habitat);
    }

    @Override
    public void reset() {
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int getAlpha(int frame, int nextFrame) {
        return 0xff; // opaque
    }

    @Override
    public boolean isRepeating() {
        return true;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public PointF getOffset() {
        return offset;
    }

    @Override
    public boolean isFlipped() {
        return false;
    }

    public void setOffset(float offsetX, float offsetY, PublicHabitat habitat) {
        if (habitat != null) {
            // Example: offsetY 10 with a habitat type angle of 3 stores a y offset of 7; without a
            // habitat the values are stored unchanged.
            offsetY = offsetY - habitat.getPublicType().res.getAngle();
        }
        offset.set(offsetX, offsetY);
    }
}
