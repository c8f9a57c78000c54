/*
 * Draws one frame of a habitat's bitmap animation at the offset that its target's settings give.
 * setDeviceProfile must be called before the first draw, which otherwise throws. The frame is
 * picked from the current time, wrapped into one animation cycle.
 */
package app.animation2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import app.map.HabitatSprites;
import app.support.GameSession;
import time.DurationFormatter;

import com.dorrefen.bk.animations.BitmapAnimation;
import com.dorrefen.bk.ext.ImageLoader;

import java.util.List;

public class HabitatAnimation
        extends BitmapAnimation {

    private ImageLoader deviceProfile;

    public HabitatAnimation(GameSession session, HabitatAnimationTarget target) {
        super(session, target);
    }

    @Override public void draw(Canvas canvas, int ms) {
        super.draw(canvas, ms);
        // The check comes after super.draw has already run.
        if (this.deviceProfile == null) {
            throw new IllegalStateException("You have to set device profile before " +
                                                    "drawing animation");
        }
        Bitmap bitmap = this.getFrame(getFrameIndex(DurationFormatter.currentTimeMillis()));
        PointF habitatPlacement = ((HabitatAnimationTarget) getSettings()).getSettings().getOffset();
        // A target without an offset draws nothing.
        if (habitatPlacement != null) {
            HabitatSprites.drawBitmap(canvas, bitmap, habitatPlacement.x,
                                     habitatPlacement.y,
                                     deviceProfile);
        }
    }

    public int getFrameIndex(long ms) {
        List<Bitmap> frames = getFrames();
        // A single frame is returned at once, without the cycle arithmetic.
        if (frames.size() == 1) {
            return 0;
        }
        // time within the current cycle, used up frame by frame
        ms %= getDuration();
        // Each step subtracts the settings' frame count from the remaining time, and the first
        // index where it reaches zero or below is returned; with 25 left, a count of 10 and 4
        // frames this gives 15, 5, -5, so index 2, and -1 comes back if time is left after the
        // last frame.
        for (int i = 0; i < frames.size(); i++) {
            ms -= ((HabitatAnimationTarget)getSettings()).getSettings().getFrameCount();
            if (ms <= 0) {
                return i;
            }
        }
        return -1;
    }

    public void setDeviceProfile(ImageLoader deviceProfile) {
        this.deviceProfile = deviceProfile;
    }
}
