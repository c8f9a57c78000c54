package troopanim;

import com.dorrefen.bk.animations.Animatable;

import app.animation3.TroopAnimationInfo;

/**
 * The frames (by their name prefix) and the timing of a troop-movement animation.
 */
public class TroopAnimationSource implements Animatable {

    private final TroopAnimationInfo info;
    private final String prefix;

    public TroopAnimationSource(TroopAnimationInfo info, String prefix) {
        this.info = info;
        this.prefix = prefix;
    }

    /** The timing, which also holds the sprite's position on the map. */
    public TroopAnimationInfo getInfo() {
        return info;
    }

    @Override
    public Timing getSettings() {
        return info;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }
}
