/*
 * Pairs an animation's settings with a name prefix so both can be read through the Animatable
 * interface; HabitatAnimation takes the frame timing and the offset from these settings.
 */
package app.animation2;

import com.dorrefen.bk.animations.Animatable;
import com.dorrefen.bk.animations.DefaultAnimationSettings;

public class HabitatAnimationTarget
        implements Animatable {

    private final String prefix;
    private DefaultAnimationSettings animationData;

    public HabitatAnimationTarget(DefaultAnimationSettings animationData, String prefix) {
        this.animationData = animationData;
        this.prefix = prefix;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public DefaultAnimationSettings getSettings() {
        return animationData;
    }
}
