/*
 * Small pseudo-random generator that mixes an int seed with fixed hash steps on every call, so the
 * same seed always yields the same sequence.
 */
package app.errors;

import time.DurationFormatter;

import java.util.concurrent.TimeUnit;

final public class RandomSource {

    private int seed;

    public RandomSource() {
        // The time is in microseconds; setSeed keeps only its low 32 bits.
        final long currentTimeMicros = TimeUnit.MILLISECONDS.toMicros(DurationFormatter.currentTimeMillis());
        setSeed(currentTimeMicros);
    }

    public int nextBits(final int bits) {
        // integer hash steps applied to the seed to produce the next pseudo-random value
        seed = (seed + 0x7ed55d16) + (seed << 12);
        seed = (seed ^ 0xc761c23c) ^ (seed >> 19);
        seed = (seed + 0x165667b1) + (seed << 5);
        seed = (seed + 0xd3a2646c) ^ (seed << 9);
        seed = (seed + 0xfd7046c5) + (seed << 3);
        seed = (seed ^ 0xb55a4f09) ^ (seed >> 16);
        // Keeps the top `bits` bits and clears the sign bit, so nextBits(32) is never negative.
        // Because of this, nextInt returns 0 to maxValue - 1, for example 0 to 5 for a maxValue of
        // 6.
        return (seed >>> (32 - bits)) & Integer.MAX_VALUE;
    }
    
    public int nextInt(final int maxValue) {
        return nextBits(32) % maxValue;
    }

    public void setSeed(final long initSeed) {
        seed = (int) initSeed;
    }
}
