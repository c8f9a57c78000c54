package troopanim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.dorrefen.bk.animations.Animatable;
import com.dorrefen.bk.animations.BitmapAnimation;
import com.dorrefen.bk.ext.ImageLoader;

import app.support.GameSession;

/**
 * A troop-movement sprite on the map: the frames named by its source's prefix, shown one after
 * the other, each for the frame time of the source's timing.
 */
public class SpriteTroopMovementAnimation extends BitmapAnimation {

    private final long startTime = SystemClock.uptimeMillis();
    private int currentFrame;

    public SpriteTroopMovementAnimation(GameSession context, TroopAnimationSource source) {
        super(context, source);
    }

    public Animatable getSource() {
        return getSettings();
    }

    /** The frame shown now, or null when the animation has no frames. */
    public Bitmap getBitmap() {
        return getFrames().isEmpty() ? null : getFrame(currentFrame);
    }

    /** Moves on to the frame that the time since the start calls for. */
    public void updateFrame(ImageLoader imageLoader) {
        int frameCount = getFrames().size();
        int frameTime = Math.max(1, getSettings().getSettings().getFrameCount());
        if (frameCount > 0) {
            currentFrame = (int) (((SystemClock.uptimeMillis() - startTime) / frameTime) % frameCount);
        }
    }

    /** Draws the current frame with the animation's transform. */
    @Override
    public void draw(Canvas canvas, int frame) {
        super.draw(canvas, frame);
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, getTransform(), null);
        }
    }
}
