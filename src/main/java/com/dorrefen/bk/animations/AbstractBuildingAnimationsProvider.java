/*
 * Serves building animations for an owned habitat in two ways. A single named animation is built
 * from a FrameSequence and kept until it is released or replaced. The full set of habitat
 * animations comes from a HabitatAnimationsManager. Both getters check the areAnimationsEnabled
 * preference, defaulting to true, on every call. Subclasses supply the sequence cache and the
 * three animation sets, which the constructor reads once.
 */
package com.dorrefen.bk.animations;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;
import java.util.Set;

import app.animation.sprite.AnimationFrame;
import app.animation.sprite.FrameSequence;
import app.animation.sprite.GroupAnimation;
import app.map.BuildingProvider;
import app.support.GameSession;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import android.util.Pair;

/**
 * Provides the building animations of a habitat and the animation of a single selected building.
 */
public abstract class AbstractBuildingAnimationsProvider {
    private final PreferenceStore preferences;
    private final GameSession context;
    private final Map animationsByName;
    private final HabitatAnimationsManager manager;
    private OwnedHabitat lastHabitat;
    /**
     * Holds the resolved name as first and its GroupAnimation as second; null when nothing is
     * cached.
     */
    private Pair cachedAnimation;

    /**
     * The abstract getters run here, before any subclass constructor body, so their
     * implementations must not depend on subclass instance fields.
     */
    public AbstractBuildingAnimationsProvider(GameSession context) {
        this.context = context;
        preferences = ResourceManager.getInstance().getDefaultPreferences();
        animationsByName = getAnimationCache();
        // Permanent animations become the manager's fixed set, temporary ones its random set, and
        // the skipped names its tag set.
        manager = new HabitatAnimationsManager(getPermanentAnimations(),
                                               getTemporaryAnimations(),
                                               getSkippedNames(),
                                               context);
    }

    protected abstract Map getAnimationCache();

    protected abstract SparseArray getPermanentAnimations();

    protected abstract SparseArray getTemporaryAnimations();

    protected abstract Set getSkippedNames();

    public void clearAll() {
        releaseCurrent();
        manager.clear();
    }

    public void releaseCurrent() {
        // Recycles the cached animation's frames before dropping it, so a GroupAnimation returned
        // earlier must not be drawn after this.
        if (cachedAnimation != null && cachedAnimation.second != null) {
            ((GroupAnimation) cachedAnimation.second).recycleFrames();
        }
        cachedAnimation = null;
    }

    public GroupAnimation getAnimation(String name, float scale, int index) {
        if (!preferences.getBoolean("areAnimationsEnabled", true) || name == null) {
            releaseCurrent();
            return null;
        }
        final String resolvedName = ResourceManager.getInstance().getProcessedString(name);
        // A hit is decided by name alone; the scale and index of this call are ignored and the
        // earlier animation is returned as it is.
        if (cachedAnimation != null && resolvedName.equals(cachedAnimation.first)) {
            return (GroupAnimation) cachedAnimation.second;
        }
        FrameSequence definition = (FrameSequence) animationsByName.get(resolvedName);
        if (definition == null) {
            releaseCurrent();
            return null;
        }
        final AnimationFrame[] frames = definition.getFrames(index);
        if (frames == null || frames.length < 1) {
            return null;
        }

        final GroupAnimation animation = new GroupAnimation(context, frames[0], resolvedName);
        animation.setScale(scale);
        cachedAnimation = new Pair(resolvedName, animation);
        return animation;
    }

    public List getAnimations(boolean invalidate, OwnedHabitat habitat,
                              BuildingProvider provider, float zoomFactor) {
        final boolean enabled = preferences.getBoolean("areAnimationsEnabled", true);
        // The manager is rebuilt only on request or when the habitat differs by equals from the
        // last one seen, so habitat must be non-null.
        if (enabled && (invalidate || !habitat.equals(lastHabitat))) {
            lastHabitat = habitat;
            manager.update(habitat, provider, zoomFactor);
        }
        return enabled ? manager.getActiveAnimations() : null;
    }
}
