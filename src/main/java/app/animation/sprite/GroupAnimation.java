/*
 * Draws a single-bitmap animation for an AnimationFrame and keeps a FrameAnimation for each
 * non-null child frame. Unlike FrameAnimation, draw paints only this bitmap, with no Paint, under
 * the base transform; children are drawn separately through drawChildren, which first copies this
 * animation's scale to each child. update and stop forward to the children, and stop then recycles
 * this animation's own frames.
 */
package app.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorrefen.bk.animations.BitmapAnimation;

import java.util.ArrayList;
import java.util.List;

import app.support.GameSession;
import time.DurationFormatter;

public class GroupAnimation extends BitmapAnimation {

    private final List children;
    private final String name;

    public GroupAnimation(GameSession session, AnimationFrame frame, String name) {
        super(session, frame);
        // The frame list is filled by the base constructor, so this check follows super; more than
        // one bitmap is rejected, which is why getFrameIndex can always return 0.
        if(getFrames().size()>1) {
            throw new IllegalStateException("Building construction animation should consist of one PNG");
        }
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
     * Advances each child by the same time step; this animation picks its frame from the clock.
     */
    public void update(float dt) {
        if(children!=null) {
            for(FrameAnimation a : (List<FrameAnimation>)children) {
                a.update(dt);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, int sx) {
        super.draw(canvas, sx);
        // getFrameIndex always gives 0, so the same bitmap is drawn on every call whatever the
        // clock reads.
        Bitmap bitmap = getFrame(getFrameIndex(DurationFormatter.now()));
        canvas.save();
        canvas.concat(getTransform());
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.restore();
    }

    public void drawChildren(Canvas canvas, int sx) {
        if(children!=null) {
            for (FrameAnimation a : (List<FrameAnimation>) children) {
                a.setScale(getScale());
                a.draw(canvas, sx);
            }
        }
    }

    public void stop() {
        if(children!=null) {
            for (FrameAnimation a : (List<FrameAnimation>) children) {
                a.stop();
            }
        }
        recycleFrames();
    }

    public String getName() {
        return name;
    }

    public int getFrameIndex(long now) {
        return 0;
    }
}
