/*
 * Plays a frame animation from an AnimationDrawable resource onto a Canvas, with nested child
 * animations drawn inside the parent's transform. The constructor caches each frame's bitmap, sums
 * the frame durations, builds the child animations from the definition's children and precomputes
 * a placement Matrix. Each draw call picks the frame for the current wall-clock time by walking
 * the frame durations, which also advances the WAITING/PLAYING/AFTER_LAST_FRAME state. It then
 * draws that frame and recurses into the children, all inside one save/restore pair.
 */
package com.dorrefen.bk.model.habitat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import app.support.GameSession;
import com.dorrefen.bk.ext.sound.ISoundManager;

public class HabitatAnimation {

    public final AnimationSource definition;
    public final int playCount;
    private final AnimationDrawable frames;
    protected final Bitmap[] bitmaps;
    protected final Matrix transform;
    protected final HabitatAnimation[] children;
    /**
     * Starts WAITING; draw moves it to PLAYING when playCount is nonzero, and getFrameForTime
     * moves it on to AFTER_LAST_FRAME and back to WAITING.
     */
    protected SoundState state = SoundState.WAITING;
    /**
     * Sum of all frame durations in milliseconds; getFrameForTime takes the current time modulo
     * this value, so it must be positive or the modulo divides by zero.
     */
    private long totalDuration = 0;

    public HabitatAnimation(GameSession context, AnimationSource definition, int xPosition, float scale) {
        this.definition = definition;
        this.playCount = definition.playCount;
        // The resource must be an AnimationDrawable whose frames are all BitmapDrawables, since
        // both casts here throw ClassCastException otherwise.
        this.frames = (AnimationDrawable) context.getResources().getDrawable(definition.drawableId);
        this.bitmaps = new Bitmap[this.frames.getNumberOfFrames()];
        for (int i = 0; i < this.frames.getNumberOfFrames(); i++) {
            this.totalDuration += this.frames.getDuration(i);
            this.bitmaps[i] = ((BitmapDrawable) frames.getFrame(i)).getBitmap();
        }
        if (definition.children == null) {
            this.children = null;
        } else {
            this.children = new HabitatAnimation[definition.children.length];
            for (int i = 0; i < definition.children.length; i++) {
                AnimationSource srcs = definition.children[i];
                // The child's class follows the source's runtime type: image sources get
                // ImageAnimation, moving sources get MovingAnimation, and any other source a plain
                // HabitatAnimation, each with this xPosition and scale.
                if (srcs instanceof ImageAnimationSource) {
                    this.children[i] = new ImageAnimation(context, (ImageAnimationSource) srcs, xPosition, scale);
                } else if (srcs instanceof MovingAnimationSource) {
                    this.children[i] = new MovingAnimation(context, srcs, xPosition, scale);
                } else {
                    this.children[i] = new HabitatAnimation(context, srcs, xPosition, scale);
                }
            }
        }
        this.transform = new Matrix();
        this.transform.preScale(definition.placement.scaleX, definition.placement.scaleY);
        // Width of the first frame after scaling, used only to shift a mirrored image back into
        // view.
        float width = this.frames.getFrame(0).getIntrinsicWidth() * scale * definition.placement.scaleX;
        if (definition.placement.mirrored) {
            // Flipping about x=0 moves the image to negative x, and translating by its width
            // brings it back; a 40px frame at scale 1.5 and scaleX 1 shifts by 60.
            this.transform.preScale(-1.0F, 1.0F);
            this.transform.postTranslate(width, 0);
        }
        // Both offsets are multiplied by xPosition and scale; for example placement x 2, xPosition
        // 10 and scale 1.5 give a shift of 30.
        this.transform.postTranslate(definition.placement.x * xPosition * scale,
                definition.placement.y * xPosition * scale);
    }

    public void playSoundFx(ISoundManager sound) {
        sound.play(ISoundManager.SoundManagerType.SOUND_FX);
    }

    protected Bitmap getFrameForTime(long currentTimeMillis) {
        Bitmap swapBitmap = null;
        // A single-frame animation preloads its only bitmap, so the result is set before the
        // search runs.
        if (this.frames.getNumberOfFrames() == 1) {
            swapBitmap = this.bitmaps[0];
        }

        // Example with durations 100, 100, 100 (total 300): time 150 leaves 50 after frame 0, so
        // it moves on and lands on frame 1; time 100 leaves exactly 0, which is not above zero, so
        // a boundary belongs to the earlier frame.
        long time = currentTimeMillis % this.totalDuration;

        // search for matching frame
        int frame = 0;
        while (frame < this.frames.getNumberOfFrames()) {
            time -= this.frames.getDuration(frame);
            if (time > 0) {
                frame++;
                // not reached yet, try the next frame
                continue;
            }
            // left the first frame while playing
            if (this.state == SoundState.PLAYING && frame > 0) {
                this.state = SoundState.AFTER_LAST_FRAME;
            }
            // looped 
            if (state == SoundState.AFTER_LAST_FRAME && frame == 0) {
                this.state = SoundState.WAITING;
            }
            swapBitmap = this.bitmaps[frame];
            break;
        }
        // Reached only if the walk ends without matching any frame.
        if (swapBitmap == null) {
            throw new IllegalStateException("time to frame mapping did not work.");
        }

        return swapBitmap;
    }

    public void draw(Canvas canvas, ISoundManager sound, int difficulty, int level) {
        // a waiting animation with a play count starts playing
        if (this.playCount != 0 && this.state == SoundState.WAITING) {
            this.state = SoundState.PLAYING;
        }
        // Frames follow absolute System.currentTimeMillis, so instances with equal durations show
        // the same phase whenever they were created.
        Bitmap swapBitmap =getFrameForTime(System.currentTimeMillis());
        canvas.save();
        // Concatenating keeps the canvas's existing transform, so children draw relative to this
        // placement; restore below undoes it for the next sibling.
        canvas.concat(this.transform);
        canvas.drawBitmap(swapBitmap, 0, 0, null);
        if (this.children != null) {
            for (HabitatAnimation c : this.children) {
                c.draw(canvas, sound, difficulty, level);
            }
        }
        canvas.restore();
    }

    public enum SoundState {
        WAITING, PLAYING, AFTER_LAST_FRAME;
    }
}
