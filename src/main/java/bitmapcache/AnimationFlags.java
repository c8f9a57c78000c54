package bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrefen.bk.ext.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import app.support.GameSession;

/**
 * Helpers of the map animations: their frames, level ranges, travel angles and direction bits.
 */
public final class AnimationFlags {

    private AnimationFlags() {
    }

    /**
     * The frames of an animation: the drawables named prefix + "_0", prefix + "_1", ... up to the
     * first name without a drawable.
     */
    public static List<Bitmap> loadFrames(GameSession context, String prefix) {
        List<Bitmap> frames = new ArrayList<>();
        ResourceManager resources = ResourceManager.getInstance();
        for (int index = 0; ; index++) {
            int drawableId = resources.getDrawableIdOrDefault(prefix + "_" + index, 0);
            if (drawableId == 0) {
                break;
            }
            Bitmap frame = BitmapFactory.decodeResource(context.getResources(), drawableId);
            if (frame != null) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** The levels start to finish, both included. */
    public static int[] range(int start, int finish) {
        int[] levels = new int[Math.max(0, finish - start + 1)];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = start + i;
        }
        return levels;
    }

    /** The travel angle from p1 to p2 (x, y), in radians. */
    public static double angleBetween(float[] p1, float[] p2) {
        return Math.atan2(p2[1] - p1[1], p2[0] - p1[0]);
    }

    /** Same as {@link #angleBetween}. */
    public static double angle(float[] p1, float[] p2) {
        return angleBetween(p1, p2);
    }

    /**
     * Direction bits of a movement: bit 0 west, 1 north, 2 east, 3 south.
     */
    public static final class BitFlags {

        private BitFlags() {
        }

        public static boolean isSet(int flags, int bit) {
            return (flags & (1 << bit)) != 0;
        }

        /** The bits of the direction from the map point from (x, y) to the map point to. */
        public static int direction(float[] from, float[] to) {
            int flags = 0;
            if (to[0] < from[0]) {
                flags |= 1;
            }
            if (to[1] < from[1]) {
                flags |= 1 << 1;
            }
            if (to[0] > from[0]) {
                flags |= 1 << 2;
            }
            if (to[1] > from[1]) {
                flags |= 1 << 3;
            }
            return flags;
        }
    }
}
