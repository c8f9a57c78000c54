/*
 * Keeps distinct ints in ascending order in the first count slots of a growable array; contains
 * and add use binary search, and add shifts the tail to insert in place.
 */
package com.dorrefen.bk.util.collections;

import java.util.Arrays;

public class SortedIntSet {
    private int count;
    private int[] values;

    public SortedIntSet() {
        this(10);
    }

    public SortedIntSet(int initialCapacity) {
        values = new int[initialCapacity];
    }

    public SortedIntSet(int[] initialData) {
        count = initialData.length;
        this.values = new int[count];
        System.arraycopy(initialData, 0, values, 0, count);
        Arrays.sort(values);
        // Compacts duplicates after sorting: [3, 1, 3] sorts to [1, 3, 3] and ends as [1, 3] with
        // count 2.
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (n == 0 || values[i] != values[n - 1]) {
                values[n++] = values[i];
            }
        }
        count = n;
    }

    // returns the index of key, or the bitwise complement of its insertion point
    private int binarySearch(int[] a, int fromIndex, int toIndex,
                             int key) {
        toIndex += fromIndex;
        int low = fromIndex - 1;
        int high = toIndex;

        // Keeps a[low] < key <= a[high], so high ends at the first slot not below key: for values
        // [2, 5, 9] and key 6, high ends at 2 and the method returns ~2, which is -3.
        while (high - low > 1) {
            int mid = (high + low) >>> 1;
            int midVal = a[mid];

            if (midVal < key)
                low = mid;
            else
                high = mid;
        }

        if (high == toIndex) {
            return ~toIndex;
        }

        if (a[high] == key) {
            return high;
        }

        return ~high;
    }

    public boolean contains(int value) {
        return binarySearch(values, 0, count, value) >= 0;
    }

    public void add(int value) {
        int idx = binarySearch(values, 0, count, value);
        if (idx >= 0) {
            values[idx] = value;
            return;
        }
        idx = ~idx;
        if (count >= values.length) {
            // The count + 1 term lets a set created with capacity 0 grow to 1.
            int[] newValues = new int[Math.max(count + 1, values.length * 2)];
            System.arraycopy(values, 0, newValues, 0, values.length);
            values = newValues;
        }
        if (count - idx != 0) {
            System.arraycopy(values, idx, values, idx + 1, count - idx);
        }
        values[idx] = value;
        ++count;
    }

    public void addAll(int[] absFriendIds) {
        for (int value : absFriendIds) {
            add(value);
        }
    }

    public int size() {
        return count;
    }

    public int get(int index) {
        // index must be below size(); the slots above it are not checked and may hold zeros or
        // leftovers from removing duplicates.
        return values[index];
    }

    public int[] toArray() {
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }
}
