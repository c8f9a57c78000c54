/*
 * Mutable holder of a count, an int pair and per-key counts. create sets them to zeros and an
 * empty array, while the bare constructor leaves pair and countsByKey null.
 */
package app.errors;

import android.util.SparseIntArray;
import android.util.Pair;

public class RequestData {
    public int count;

    public Pair<Integer, Integer> pair;

    public SparseIntArray countsByKey;

    public static RequestData create() {
        final RequestData data = new RequestData();
        data.count = 0;
        data.pair = Pair.create(0, 0);
        data.countsByKey = new SparseIntArray(0);
        return data;
    }
}
