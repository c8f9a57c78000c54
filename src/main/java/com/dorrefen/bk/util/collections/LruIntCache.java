/*
 * Caches objects by int key and evicts entries in blocks, by least recent use. A running counter
 * stamps the key in accessTimes on every put and on each get that finds a value.
 */
package com.dorrefen.bk.util.collections;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class LruIntCache {
    private final int  maxSize;
    private final int  removeBlockSize;
    private       int  accessCounter = 0;

    private final SparseIntArray accessTimes;
    private final SparseArray    values;

    LruIntCache(int capacity, int cleanUpBlockSize) {
        accessTimes = new SparseIntArray();
        values = new SparseArray();
        maxSize = capacity;
        removeBlockSize = cleanUpBlockSize;
        if (cleanUpBlockSize >= capacity) {
            throw new IllegalArgumentException("LRUIntCache: RemoveBlockSize cannot be bigger " +
                    "than the maximum size of the map");
        }
    }

    public LruIntCache(int capacity) {
        this(capacity, capacity / 2);
    }

    public Object get(int key) {
        Object value = values.get(key);
        if (value != null) {
            accessTimes.put(key, accessCounter++);
        }
        return value;
    }

    public void put(int key, Object value) {
        if (accessTimes.size() >= maxSize) {
            // Keeps only keys stamped within the last maxSize - removeBlockSize ticks: with
            // capacity 10, block 5 and counter 40, the threshold is 35, so stamps 0 to 34 are
            // removed.
            int threshold = accessCounter - (maxSize - removeBlockSize);
            // Walks backwards so that removeAt does not shift entries that have not been visited
            // yet.
            for (int i = accessTimes.size() - 1; i >= 0; --i) {
                if (accessTimes.valueAt(i) < threshold) {
                    int toRemove = accessTimes.keyAt(i);
                    accessTimes.removeAt(i);
                    values.remove(toRemove);
                }
            }
        }
        accessTimes.put(key, accessCounter++);
        values.put(key, value);
    }
}
