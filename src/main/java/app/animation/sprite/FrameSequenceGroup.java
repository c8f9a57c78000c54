/*
 * Stores one frame array under state 0 and returns it for any requested state by passing -1 to the
 * parent lookup, which reads key 0.
 */
package app.animation.sprite;

public class FrameSequenceGroup extends FrameSequence {

    public FrameSequenceGroup(int layer, AnimationFrame... frames) {
        super(null, layer);
        setFrames(0, frames);
    }

    public FrameSequenceGroup(AnimationFrame... frames) {
        this(-1, frames);
    }

    @Override
    public AnimationFrame[] getFrames(int state) {
        return super.getFrames(-1);
    }
}
