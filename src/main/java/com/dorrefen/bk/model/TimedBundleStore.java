/*
 * Keeps bundles sorted by their time in milliseconds, accepting only times strictly after the
 * store was created. Dates pass through as their millisecond value, and a null date is skipped.
 * Entries can be read back as the earliest entry, or as the latest entry strictly before a given
 * time.
 */
package com.dorrefen.bk.model;

import android.os.Bundle;

import com.dorrefen.common.model.BkDeviceDate;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class TimedBundleStore {
    private final long creationTime = time.DurationFormatter.now();
    private final NavigableMap entries = new TreeMap();

    TimedBundleStore() {
    }

    void putBundleAtMillis(long timeMillis, Bundle bundle) {
        // A time equal to or before the creation time is dropped. A repeated time replaces the
        // earlier bundle.
        if (timeMillis > this.creationTime) {
            this.entries.put(timeMillis, bundle);
        }

    }

    void putEmptyAt(BkDeviceDate date) {
        this.putBundleAt(date, Bundle.EMPTY);
    }

    void putBundleAt(BkDeviceDate date, Bundle bundle) {
        if (date != null) {
            this.putBundleAtMillis(date.getTime(), bundle);
        }

    }

    public void clear() {
        this.entries.clear();
    }

    /**
     * Returns null when the store is empty.
     */
    public Map.Entry peekFirst() {
        return this.entries.size() > 0 ? this.entries.firstEntry() : null;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    /**
     * The key must be strictly lower than millis; an entry at exactly millis is not returned.
     */
    Map.Entry findBefore(long millis) {
        return this.entries.lowerEntry(millis);
    }
}
