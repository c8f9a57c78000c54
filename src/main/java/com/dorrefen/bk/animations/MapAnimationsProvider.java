/*
 * For each under-attack type the base provider asks for, builds an eight-frame animation target
 * named "anim_attack_" plus the type's full resource name; the game session goes to the base
 * class.
 */
package com.dorrefen.bk.animations;

import app.animation2.HabitatAnimationTarget;
import app.support.GameSession;

/**
 * The map's habitat-under-attack animations: frames are the drawables
 * "anim_attack_<habitat><_n>_<index>".
 */
public class MapAnimationsProvider extends AbstractMapAnimationsProvider {

    private static final int FRAME_COUNT = 8;

    public MapAnimationsProvider(GameSession context) {
        super(context);
    }

    @Override
    protected HabitatAnimationTarget createAnimation(HabitatUnderAttackType type) {
        return new HabitatAnimationTarget(new DefaultAnimationSettings(FRAME_COUNT),
                "anim_attack_" + type.getFullResourceName());
    }
}
