package app.habitat2;

import android.animation.ArgbEvaluator;

import time.DurationFormatter;

public abstract class DistanceCalculator {

    /**
     * Returns the shortest distance between two hexagonal tiles given the coordinates for both.
     */
    public static int hexDistance(final float x, final float y, final float x2, final float y2) {
        // odd rows are offset by half a tile along x
        float xTileDist = Math.abs((x + 0.5f * ((int) y & 1)) - (x2 + 0.5f * ((int) y2 & 1)));

        float yTileDist = Math.abs(y - y2);

        // When half the row gap covers the column gap, diagonal steps absorb it. Example: (0,0) to
        // (1,4) gives 4.
        if (yTileDist * 0.5f >= xTileDist) {
            return (int) yTileDist;
        } else {
            // Example: (0,0) to (3,2) gives 2 * 0.5 + 3 = 4. The int cast drops any half-tile
            // remainder.
            return (int) (yTileDist * 0.5f + xTileDist);
        }
    }

    public static int pulseColor(ArgbEvaluator evaluator, int startColor, int endColor) {
        // triangle wave from 0 to 1 and back over a period of 2000 ms
        long tPulse = 2000;
        long pulseTime = (DurationFormatter.currentTimeMillis() % tPulse);
        float p = (pulseTime / (float) (tPulse / 2.0));
        // The second half of the period mirrors back, e.g. 1500 ms gives p = 1.5, which becomes
        // 0.5.
        if (p > 1.0f) {
            p = (2f - p);
        }
        return ((Integer) evaluator.evaluate(p, startColor, endColor));
    }
}
