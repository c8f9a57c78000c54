/*
 * Maps integer states to arrays of AnimationFrames under a name and a layer, with -1 as the
 * default layer. Arrays are stored with setFrames or setFramesRange and read back with getFrames,
 * which reads the key one above the state passed in, so a lookup for state s returns what was
 * stored under s+1. Equality and hash use the frame map and the name but not the layer.
 */
package app.animation.sprite;

import android.util.SparseArray;

import java.util.Set;

import kotlin.ranges.IntRange;

public class FrameSequence {

    private final SparseArray frames;

    private final int layer;
    private final String name;

    FrameSequence(String name, int layer) {
        this.name = name;
        this.frames = newFrameMap();
        this.layer = layer;
    }

    public FrameSequence(String name) {
        this(name, -1);
    }

    private SparseArray newFrameMap() {
        return new SparseArray<>();
    }

    public FrameSequence setFrames(int state, AnimationFrame... animationFrames) {
        frames.put(state, animationFrames);
        return this;
    }

    /**
     * Puts the same frame array under every state from the lower to the upper bound, both included.
     */
    public FrameSequence setFramesRange(int lowerStateBound, int upperStateBound, AnimationFrame... animationFrames) {
        // IntRange includes both ends, so setFramesRange(2, 4, f) stores the same array under 2, 3
        // and 4; a lower bound above the upper gives an empty range and stores nothing.
        for (int state : new IntRange(lowerStateBound, upperStateBound)) {
            frames.put(state, animationFrames);
        }
        return this;
    }

    public AnimationFrame[] getFrames(int state) {
        // looks up the entry one above the requested state
        state++;
        // Null when nothing is stored under that key; e.g. getFrames(-1) reads key 0.
        return (AnimationFrame[]) this.frames.get(state);
    }

    public String getName() {
        return name;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Returns true as soon as any stored frame's name from getPrefix is in tags; null arrays are
     * skipped, and an empty map returns false.
     */
    public boolean matchesTags(Set tags) {
        for (int k = 0; k < frames.size(); k++) {
            AnimationFrame[] frame = (AnimationFrame[]) frames.get(frames.keyAt(k));
            if (frame == null) continue;
            for (AnimationFrame f : frame) {
                if (tags.contains(f.getPrefix())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrameSequence sequence = (FrameSequence) o;

        return frames.equals(sequence.frames) && !(name != null ? !name.equals(sequence.name) : sequence.name != null);

    }

    @Override
    public int hashCode() {
        int result = frames.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
