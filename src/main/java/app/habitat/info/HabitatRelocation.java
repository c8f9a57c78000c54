package app.habitat.info;

import android.util.SparseIntArray;

/**
 * Relocation of a habitat as the info screen offers it.
 */
public final class HabitatRelocation {

    private HabitatRelocation() {
    }

    /**
     * The price of each relocation kind (1 premium, 2 repeatable); a kind without a price is
     * unavailable and reads -1.
     */
    public static final class RelocateCosts {
        private final SparseIntArray costs = new SparseIntArray(2);

        public void set(int key, int cost) {
            costs.put(key, cost);
        }

        public int get(int key) {
            return costs.get(key, -1);
        }
    }
}
