/*
 * Draws a bitmap animation described by an AnimationFrame, fading it by the frame's PathAnimation
 * alpha and recursing into a child FrameAnimation for each non-null child frame. Each draw lets
 * the base class draw, posts a sound event once when the frame has a nonzero sound id, then picks
 * the frame index from the current clock, draws that bitmap under the base transform and draws the
 * children at this animation's scale. soundState goes from 0 to 1 on posting, to 2 once a later
 * frame is shown, and back to 0 when frame 0 returns, so the sound is posted once per loop.
 */
package app.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorrefen.bk.animations.Animatable;
import com.dorrefen.bk.animations.BitmapAnimation;

import java.util.ArrayList;
import java.util.List;

import events.SoundEvent;
import org.greenrobot.eventbus.EventBus;
import app.support.GameSession;
import time.DurationFormatter;

/**
 * Represents an animation
 */
public class FrameAnimation extends BitmapAnimation {

    private final List children;
    private final String name;
    private final Paint paint;
    private int soundState = 0;
    /**
     * Builds this animation and one child animation for each non-null child frame.
     *
     * @param frame The frame to animate
     */
    FrameAnimation(GameSession session, AnimationFrame frame, String name) {
        super(session, frame);
        this.paint = new Paint();
        this.name = name;
        if(frame.children==null) {
            children = null;
        } else {
            children = new ArrayList<>();
            for(AnimationFrame aFrame : frame.children) {
                if(aFrame==null) continue;
                FrameAnimation a = new FrameAnimation(session, aFrame, name);
                children.add(a);
            }
        }
    }

    /**
     * Only the children receive the time step; this animation picks its own frame from the clock
     * in draw.
     */
    public void update(float dt) {
        if(children!=null) {
            for(FrameAnimation a : (List<FrameAnimation>)children) {
                a.update(dt);
            }
        }
    }

    @Override
    public Bitmap getFrame(int state) {
        if ( state > -1 ) {
            if ( soundState == 1 && state > 0 ) {
                soundState = 2;
            }
            if ( soundState == 2 && state == 0) {
                soundState = 0;
            }
        }
        return super.getFrame(state);
    }

    @Override
    public void draw(Canvas canvas, int sx) {
        super.draw(canvas, sx);

        AnimationFrame frame = (AnimationFrame) getSettings();

        if ( frame.soundId != 0 && soundState == 0) {
            EventBus.getDefault().post(new SoundEvent(1, null, frame.soundId));
            soundState = 1;
        }

        int state = getFrameIndex(DurationFormatter.now());
        Bitmap bitmap = getFrame(state);
        canvas.save();
        canvas.concat(getTransform());
        PathAnimation timing = frame.getSettings();
        // An expired timing or a recycled bitmap skips the drawing, but restore below still
        // balances the save above.
        if (bitmap != null && !bitmap.isRecycled() && timing.isActive()) {
            paint.setAlpha(timing.getAlpha(getFrames().size(), state));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        canvas.restore();

        if(children!=null) {
            for (FrameAnimation a : (List<FrameAnimation>) children) {
                a.setScale(getScale());
                a.draw(canvas, sx);
            }
        }

    }

    /**
     * Returns the index of the frame that should be drawn
     *
     * @param now current time
     * @return -1 if not visible and returns frame index to be drawn
     */
    public int getFrameIndex(long now) {
        List frames = getFrames();
        // A single frame is always index 0, so the loop arithmetic is skipped.
        if(frames.size()==1) return 0;
        long loopDuration = getDuration() ;

        long timeInLoop = now % loopDuration;

        for (int i = 0; i < frames.size(); i++) {
            // getFrameCount returns the frame duration, so each pass removes one frame's time;
            // e.g. a 100 ms frame duration and timeInLoop 250 leave 150, 50 and then -50,
            // returning 2. A timeInLoop of 0 returns 0, and a loop longer than frames times frame
            // duration can end with -1.
            timeInLoop -= ((AnimationFrame) getSettings()).getSettings().getFrameCount();
            if (timeInLoop <= 0L) {
                return i;
            }
        }
        return -1;
    }

    public void stop() {
        if(children!=null) {
            for (FrameAnimation a : (List<FrameAnimation>) children) {
                a.stop();
            }
        }
        // Children are stopped before this animation's own frames are recycled.
        recycleFrames();
    }

    static public FrameAnimation create(GameSession session, AnimationFrame frame, String name) {
        return new FrameAnimation(session, frame, name);
    }

    public boolean matchesName(String name) {
        return name!=null && name.equals(this.name);
    }

    /**
     * Only clears the timing's start time so the next expiry check restarts the clock; frame index
     * and soundState are left as they are.
     */
    public void restart() {
        ((AnimationFrame) getSettings()).getSettings().reset();
    }
}
