/*
 * Holds one named animation frame: its PathAnimation timing, a sound id, optional child frames and
 * an optional tag set. The timing and name are exposed through the Animatable getters. Tags are
 * attached after construction through the chained setTags call and queried with hasTag.
 */
package app.animation.sprite;

import com.dorrefen.bk.animations.Animatable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AnimationFrame implements Animatable {
    private final String name;
    /**
     * Null when built with the three-argument constructor; FrameAnimation and GroupAnimation build
     * one child animation per non-null element.
     */
    final AnimationFrame[] children;
    final int soundId;

    private final PathAnimation timing;

    /**
     * Null means no tags, so hasTag returns false for every tag; duplicate tags passed to setTags
     * collapse into one entry.
     */
    private Set tags;

    public AnimationFrame(String name, PathAnimation timing, int soundId) {
        this.timing = timing;
        this.name = name;
        this.soundId = soundId;
        this.children = null;
    }

    public AnimationFrame setTags(String... tags) {
        if (tags==null || tags.length==0)
            this.tags =null;
        else {
            this.tags = new HashSet<String>();
            Collections.addAll(this.tags, tags);
        }
        return this;
    }

    public AnimationFrame(String name, PathAnimation timing, int soundId, AnimationFrame... children) {
        this.timing = timing;
        this.name = name;
        this.soundId = soundId;
        // Called with no trailing frames, this is an empty array rather than null, so animations
        // built from it get an empty child list instead of none.
        this.children = children;
    }

    @Override
    public PathAnimation getSettings() {
        return timing;
    }

    @Override
    public String getPrefix() {
        return name;
    }

    public boolean hasTag(String tag) {
        return tags!=null && tags.contains(tag);
    }
}
