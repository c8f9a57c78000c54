package com.dorrefen.bk.util.collections;

import app.callback2.ObjectPredicate;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A class for helping with primitive arrays.
 */
public abstract class ArrayUtils {
    public interface ObjectMapper {
        Object apply(Object o);
    }

    public interface ObjectToIntFunction {
        int applyAsInt(Object o);
    }

    /**
     * Interface for comparing two int values.
     */
    public interface IntComparator {
        /**
         * Compares two int values.
         *
         * @param a first int value
         * @param b second int value
         * @return the value {@code 0} if a == b; a value less than {@code 0} if a < b; and a value greater than {@code 0} if a > b
         */
        int compare(int a, int b);
    }

    /**
     * Checks if an array of int contains a certain int element.
     */
    public static boolean contains(int[] array, int target) {
        return indexOf(array, target) != -1;
    }

    /**
     * Checks if an array of objects contains a certain element.
     */
    public static boolean contains(Object[] array, Object target) {
        return indexOf(array, target) != -1;
    }

    /**
     * Check if at least one element from {@code source} is contained in {@code array}.
     */
    public static boolean containsAny(int[] array, int[] source) {
        // A null or empty source yields false without touching array; otherwise array must not be
        // null.
        if (source != null && source.length > 0) {
            for (int value : array) {
                if (contains(source, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if at least one key from {@code source} is contained in {@code array}.
     */
    public static boolean containsAnyKey(int[] array, SparseIntArray source) {
        if (source != null && source.size() > 0) {
            for (int value : array) {
                // A stored value of -1 is treated the same as an absent key, so such a key never
                // counts as contained.
                if (source.get(value, -1) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the array contains all elements of {@code target}.
     */
    public static boolean containsAll(int[] array, int[] target) {
        // An empty target yields true for any array, null included; otherwise array must not be
        // null.
        for (int value : target) {
            if (!contains(array, value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Concatenates two arrays of the same type of object.
     */
    public static void concat(Object[] target, Object[] a, Object[] b) {
        // The target must hold at least a.length + b.length elements; null or empty parts are
        // skipped and nothing after the copied elements is cleared.
        int index = 0;
        if (a != null && a.length > 0) {
            System.arraycopy(a, 0, target, index, a.length);
            index += a.length;
        }
        if (b != null && b.length > 0) {
            System.arraycopy(b, 0, target, index, b.length);
        }
    }

    /**
     * Returns the index of a given target int element in the array. Returns -1 if the target is not present.
     */
    public static int indexOf(int[] array, int target) {
        int result = -1;
        // The loop stops at the first hit, so duplicates report the lowest index.
        for (int i = 0; i < array.length && result < 0; ++i) {
            if (array[i] == target) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns the index of a given target object in the array. Returns -1 if the target is not present.
     */
    public static int indexOf(Object[] array, Object target) {
        int result = -1;
        for (int i = 0; i < array.length && result < 0; ++i) {
            // Calls equals on target, so a null target throws even if the array holds null
            // elements.
            if (target.equals(array[i])) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Checks an array of objects if an element matches a predicate.
     *
     * @return the index of the first matching element or -1 if no element matches.
     */
    public static int indexOfMatch(Object[] array, ObjectPredicate predicate) {
        if (array != null) {
            int i = 0;
            for (Object obj : array) {
                if (predicate.matches(obj)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Checks an array of objects if an element matches a predicate.
     *
     * @return the index of the first matching element or -1 if no element matches.
     */
    public static int indexOfMatch(Iterable array, ObjectPredicate predicate) {
        if (array != null) {
            int i = 0;
            for (Object obj : array) {
                if (predicate.matches(obj)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Checks an array of objects if an element matches a predicate.
     *
     * @return the first matching element or null if no element matches.
     */
    public static Object firstMatch(Object[] array, ObjectPredicate predicate) {
        if (array != null) {
            for (Object obj : array) {
                if (predicate.matches(obj)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Checks an array of objects if an element matches a predicate.
     *
     * @return the first matching element or null if no element matches.
     */
    public static Object firstMatch(Iterable list, ObjectPredicate predicate) {
        if (list != null) {
            for (Object obj : list) {
                if (predicate.matches(obj)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Checks an array of objects if an element matches a predicate.
     *
     * @return the last matching element or null if no element matches.
     */
    public static Object lastMatch(List list, ObjectPredicate predicate) {
        if (list != null) {
            // Starts the iterator past the end so the walk runs from the last element back to the
            // first.
            ListIterator i = list.listIterator(list.size());
            while (i.hasPrevious()) {
                Object obj = i.previous();
                if (predicate.matches(obj)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Performs a case invariant search for a key and returns the value.
     */
    public static Object getIgnoreCase(Map map, String key) {
        // The map is assumed to have String keys; a null key throws here, and with several keys
        // differing only in case, the first one in iteration order wins.
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) map).entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first element of an array or null.
     */
    public static String firstOrNull(String[] array) {
        if (array != null && array.length > 0) {
            return array[0];
        }
        return null;
    }

    /**
     * Returns the first element of an array or a default value.
     */
    public static String firstOrDefault(String[] array, String defaultValue) {
        if (array != null && array.length > 0) {
            return array[0];
        }
        return defaultValue;
    }

    /**
     * Returns the first element of an array or a default value.
     */
    public static int firstOrDefault(int[] array, int defaultValue) {
        if (array != null && array.length > 0) {
            return array[0];
        }
        return defaultValue;
    }

    /**
     * Converts an array of int values to a Set.
     */
    public static Set toSet(int[] array) {
        // Unlike toList, a null array throws here instead of giving an empty result.
        Set result = new HashSet<>();
        for (int item : array) {
            result.add(item);
        }
        return result;
    }

    /**
     * Converts an array of int values to a List.
     */
    public static List toList(int[] array) {
        List result;
        if (array != null) {
            result = new ArrayList<>(array.length);
            for (int item : array) {
                result.add(item);
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Converts an array of int values to an array of strings.
     */
    public static String[] toStringArray(int[] input) {
        String[] values = new String[input.length];
        for (int i = 0; i < input.length; ++i) {
            values[i] = String.valueOf(input[i]);
        }
        return values;
    }


    /**
     * Converts a List of Integers to an array of int.
     */
    public static int[] toIntArray(List list) {
        int[] values = new int[list.size()];
        int i = 0;
        for (Object item : list) {
            // Each element must be a non-null Integer, or the cast or unboxing throws.
            values[i++] = ((Integer) item);
        }
        return values;
    }

    /**
     * Converts a Set of Integers to an array of int.
     */
    public static int[] toIntArray(Set<Integer> set) {
        int[] values = new int[set.size()];
        if (!set.isEmpty()) {
            int i = 0;
            for (Integer item : set) {
                values[i++] = item;
            }
        }
        return values;
    }

    /**
     * Returns a copy of an array. If the reference is null so will be the result.
     */
    public static SparseIntArray copyOrNull(SparseIntArray original) {
        return original != null ? copy(original) : null;
    }

    /**
     * Returns a copy of the array.
     */
    public static SparseIntArray copy(SparseIntArray original) {
        // Keys are put in ascending order, so each put appends and the copy keeps the same order
        // as the original.
        SparseIntArray clone = new SparseIntArray(original.size());
        for (int i = 0; i < original.size(); ++i) {
            clone.put(original.keyAt(i), original.valueAt(i));
        }
        return clone;
    }

    /**
     * Check whether the two collections contain the same keys and values in the same order.
     */
    public static boolean sameContents(SparseIntArray a, SparseIntArray b) {
        // Entries are compared by position; since both arrays keep keys sorted, equal sizes plus
        // equal pairs at each index means equal mappings.
        boolean result = a.size() == b.size();
        if (result) {
            for (int i = 0; i < a.size() && result; ++i) {
                int key = b.keyAt(i);
                if (a.keyAt(i) != key || a.valueAt(i) != b.valueAt(i)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the two arrays contain the same elements,
     * the order is not relevant.
     * A {@code null} array is only considered equal to another {@code null} array.
     */
    public static boolean sameElements(int[] a, int[] b) {
        if (a == null && b == null) {
            // array is identical
            return true;
        }
        if (a == null || b == null) {
            // if only one reference is null the arrays are not equal
            return false;
        }
        // same length
        if (a.length != b.length) {
            return false;
        }
        // Only checks that each element of a occurs in b, so counts of duplicates are ignored: [1,
        // 1, 2] and [1, 2, 2] compare as equal.
        for (int i : a) {
            if (!contains(b, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the elements of {@code subtrahend} which are not contained in {@code minuend}.
     * E.g.:<br/>
     * {@code [1, 2, 4], [2, 3, 4] -> [3]}
     *
     * @return an empty array if both arrays are equal, {@code subtrahend} itself if either array is
     * {@code null} or {@code minuend} is empty, and {@code null} if no element remains.
     */
    public static int[] subtract(int[] minuend, int[] subtrahend) {
        // Arrays.equals is true for two nulls as well, so two null inputs give an empty array
        // rather than null.
        if (Arrays.equals(minuend, subtrahend)) {
            return new int[0];
        }
        // With an empty minuend nothing can be removed, so the same subtrahend reference is
        // returned, not a copy.
        if (minuend == null || subtrahend == null || minuend.length == 0) {
            return subtrahend;
        }
        // The list is created lazily so that a result with no remaining element can be reported as
        // null.
        List newValues = null;
        for (int value : subtrahend) {
            if (!contains(minuend, value)) {
                if (newValues == null) {
                    newValues = new ArrayList();
                }
                newValues.add(value);
            }
        }
        int[] newElements;
        if (newValues != null) {
            newElements = new int[newValues.size()];
            fillIntArray(newValues, newElements);
        } else {
            newElements = null;
        }
        return newElements;
    }

    /**
     * Appends the value to a int array.
     * Does not modify the original array.
     *
     * @return A new array with the value
     */
    public static int[] append(int[] currentValues, int newValue) {
        int[] ar;
        // A null array is treated like an empty one, giving a new array of length one.
        if (isEmpty(currentValues)) {
            ar = new int[1];
            ar[0] = newValue;
        } else {
            ar = Arrays.copyOf(currentValues, currentValues.length + 1);
            ar[ar.length - 1] = newValue;
        }
        return ar;
    }

    /**
     * Appends the value to a String array.
     * Does not modify the original array.
     *
     * @return A new array with the value
     */
    public static String[] append(String[] currentValues, String newValue) {
        String[] ar;
        if (isEmpty(currentValues)) {
            ar = new String[1];
            ar[0] = newValue;
        } else {
            ar = Arrays.copyOf(currentValues, currentValues.length + 1);
            ar[ar.length - 1] = newValue;
        }
        return ar;
    }

    /**
     * Copies the values of the sparse array into the given array, starting at its beginning.
     * The array must be big enough to hold all values.
     */
    public static void copyValues(SparseArray currentValues, Object[] additionalValues) {
        int itemCount = currentValues.size();
        // Checked up front so no value is copied when the array is too small.
        if (itemCount > additionalValues.length) {
            throw new RuntimeException("Given array does not have capacity for holding all elements: " + itemCount + ", " + additionalValues.length);
        }
        for (int i = 0; i < itemCount; ++i) {
            additionalValues[i] = currentValues.valueAt(i);
        }
    }

    /**
     * Collect the non-null values of {@code keys}.
     *
     * @param fromCollection the array to select the values from.
     * @param keys           the keys of the array whose values will be collected.
     * @param targetArray    the array to add the values to.
     *                       This must be big enough to hold all values of the subset of keys you like to select.
     */
    public static void collectValues(SparseArray fromCollection, int[] keys, Object[] targetArray) {
        // Keys whose value is null or absent are skipped, so later values move up and slots at the
        // end of targetArray are left untouched.
        int targetPosition = 0;
        for (int key : keys) {
            Object value = fromCollection.get(key);
            if (value != null) {
                targetArray[targetPosition] = value;
                ++targetPosition;
            }
        }
    }

    /**
     * Concatenates the given arrays to a single array.
     */
    public static int[] concatAll(int[]... arrays) {
        if (arrays == null || arrays.length == 0) {
            return new int[0];
        }

        int length = 0;

        for (int[] array : arrays) {
            if (array != null) {
                // Null arrays add nothing to the length and are skipped when copying.
                length += array.length;
            }
        }

        int[] result = new int[length];
        int targetPosition = 0;
        for (int[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, targetPosition, array.length);
                targetPosition += array.length;
            }
        }

        return result;
    }

    /**
     * Checks if an array is null or has no object.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Checks if an array is null or has no int.
     */
    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Checks if an array has at least one int.
     */
    public static boolean isNotEmpty(int[] array) {
        return array != null && array.length != 0;
    }

    /**
     * Checks if a collection is null or has no object.
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Checks if a collection is null or has no object.
     */
    public static boolean isEmpty(SparseArray collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Checks if a collection is null or has no object.
     */
    public static boolean isEmpty(SparseIntArray collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Removes all entries of the sparse array whose key is not contained in {@code keys}.
     * Clears the array if {@code keys} is null or empty. Sorts {@code keys} in place.
     */

    public static void removeKeys(SparseArray data, int[] keys) {
        if (keys == null || keys.length <= 0) {
            data.clear();
        } else {
            // Sorting lets both arrays be walked from their largest key downwards in one
            // merge-like pass.
            Arrays.sort(keys);
            int keyIndex = keys.length - 1;
            int remoteIndex = data.size() - 1;
            while (keyIndex >= 0 && remoteIndex >= 0) {
                int toRemove = keys[keyIndex];
                int nb = data.keyAt(remoteIndex);
                // A data key greater than the current wanted key cannot appear later among the
                // smaller keys, so it is removed; equal keys are kept and both indexes move on.
                if (toRemove <= nb) {
                    if (toRemove < nb) {
                        data.removeAt(remoteIndex);
                    } else {
                        --keyIndex;
                    }
                    --remoteIndex;
                } else {
                    // The wanted key is larger than every remaining data key, so it is dropped and
                    // the next smaller one is tried.
                    --keyIndex;
                }
            }
            // Once all wanted keys are used up, every remaining smaller data key is unwanted.
            while (remoteIndex >= 0) {
                data.removeAt(remoteIndex);
                --remoteIndex;
            }
        }
    }

    /**
     * Checks whether an array of objects contains a object that fulfills the predicate.
     *
     * @return true if array contains an element that fulfills the predicate, else false
     */
    public static boolean anyMatch(Object[] array, ObjectPredicate predicate) {
        return indexOfMatch(array, predicate) >= 0;
    }

    /**
     * Checks whether an array of objects contains a object that fulfills the predicate.
     *
     * @return true if array contains an element that fulfills the predicate, else false
     */
    public static boolean anyMatch(Iterable array, ObjectPredicate predicate) {
        return indexOfMatch(array, predicate) >= 0;
    }

    /**
     * Removes every element matching the predicate through the iterator, so the list must support
     * Iterator.remove; returns whether anything was removed.
     */
    public static boolean removeMatching(List list, ObjectPredicate predicate) {
        boolean result = false;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (predicate.matches(obj)) {
                i.remove();
                result = true;
            }
        }
        return result;
    }

    /**
     * A null collection gives an immutable empty list, so callers must not add to the result in
     * that case.
     */
    public static List filter(Collection set, ObjectPredicate predicate) {
        List result;
        if (set != null) {
            result = new ArrayList<>(set.size());
            for (Object element : set) {
                if (predicate.matches(element)) {
                    result.add(element);
                }
            }
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Sorts the given data with the given comparator. Does nothing if data is {@code null} or less than two entries.
     *
     * @param data       array gets sorted in place.
     * @param comparison the comparison to sort by.
     */
    public static void sort(int[] data, IntComparator comparison) {
        if (data != null && data.length > 1) {
            quickSort(data, 0, data.length - 1, comparison);
        }
    }

    /**
     * sorts the given data array between low and high.
     * Swaps the data in place.
     */
    private static void quickSort(int[] data, int low, int high, IntComparator comparison) {
        if (low < high) {
            int border = partition(data, low, high, comparison);
            // The partition scheme returns a border whose left part is kept inclusive, so the
            // recursion uses border and border + 1 rather than skipping the pivot.
            quickSort(data, low, border, comparison);
            quickSort(data, border + 1, high, comparison);
        }
    }

    /**
     * Partition routine used by the quicksort algorithm.
     *
     * @return the position to create the next partition at.
     */
    private static int partition(int[] data, int low, int high, IntComparator comparison) {
        int pivot = data[low];
        int i = low - 1;
        int j = high + 1;
        for (; ; ) {
            // Bounding i by high and j by low keeps both scans inside the range even when the
            // comparator never stops them.
            while (++i < high && comparison.compare(data[i], pivot) < 0) {
                ;
            }
            while (--j > low && comparison.compare(data[j], pivot) > 0) {
                ;
            }
            if (i < j) {
                swap(data, i, j);
            } else {
                return j;
            }
        }
    }

    /**
     * Swaps the int values at position i and j.
     */
    private static void swap(int[] data, int i, int j) {
        int tmp = data[i];
        data[i] = data[j];
        data[j] = tmp;
    }

    /**
     * Fills the supplied array with the integer values contained in the list.
     *
     * @param list  The list of integers.
     * @param array The array to fill.
     */
    public static void fillIntArray(List list, int[] array) {
        int i = 0;
        for (Object o : list) {
            // The array must be at least as long as the list, and each element must be a non-null
            // Integer.
            array[i++] = ((Integer) o);
        }
    }

    /**
     * Fills the supplied array with Object values contained in the list.
     *
     * @param list  The list of Objects.
     * @param array The array to fill.
     */
    public static void fillArray(List list, Object[] array) {
        int i = 0;
        for (Object o : list) {
            array[i++] = o;
        }
    }

    /**
     * Picks a random element from a given array.
     */
    public static Object randomElement(Object[] array) {
        // A new Random per call; an empty array makes nextInt throw.
        return array[new Random().nextInt(array.length)];
    }

    /**
     * Gets the sum of all elements of the list while converting every element to an integer.
     */
    public static int sumOf(List list, ObjectToIntFunction function) {
        int sum = 0;
        for (Object elem : list) {
            // The sum is plain int addition and wraps silently on overflow.
            sum += function.applyAsInt(elem);
        }
        return sum;
    }

    /**
     * Adds every value of {@code source} to the value with the same key in {@code resultObject}.
     * Does nothing if either array is {@code null}.
     */
    public static void accumulate(SparseIntArray source, SparseIntArray resultObject) {
        if (source != null && resultObject != null) {
            for (int i = 0; i < source.size(); i++) {
                int key = source.keyAt(i);
                // A key missing from resultObject starts at 0, so new keys are added with the
                // source value.
                resultObject.put(key, resultObject.get(key, 0) + source.valueAt(i));
            }
        }
    }

    /**
     * Maps every non-null element to an int and stores it at the same position of {@code destination}.
     */
    public static void mapToInts(Object[] sourceCollection, int[] destination, ObjectMapper itemMapper) {
        if (sourceCollection.length != destination.length) {
            throw new IllegalArgumentException("Size of destination array " + destination.length + " does not match size of collection " + sourceCollection.length);
        }
        int destPosition = 0;
        for (Object obj : sourceCollection) {
            if (obj != null) {
                // The mapper must return an Integer; a null element leaves its destination slot
                // unchanged but still advances the position.
                destination[destPosition] = (Integer) itemMapper.apply(obj);
            }
            ++destPosition;
        }
    }

    /**
     * Returns the values of the array.
     */
    public static int[] valuesToArray(SparseIntArray source) {
        int[] keys = new int[source.size()];
        for (int i = 0; i < source.size(); ++i) {
            keys[i] = source.valueAt(i);
        }
        return keys;
    }

    /**
     * Returns the keys of the array.
     */
    public static int[] keysToArray(SparseIntArray source) {
        int[] keys = new int[source.size()];
        for (int i = 0; i < source.size(); ++i) {
            keys[i] = source.keyAt(i);
        }
        return keys;
    }

    /**
     * Returns the values of {@code newDependencies} which are not contained in {@code currentDependencies}.
     */
    public static int[] difference(int[] currentDependencies, int[] newDependencies) {
        // An empty or null current set returns the new array itself; otherwise the result comes
        // from a HashSet, so duplicates collapse and order is not kept.
        if (currentDependencies == null || currentDependencies.length == 0) {
            return newDependencies;
        }
        Set<Integer> discardedItemIds = new HashSet<>(newDependencies.length);
        for (int newItemId : newDependencies) {
            if (!contains(currentDependencies, newItemId)) {
                discardedItemIds.add(newItemId);
            }
        }
        return toIntArray(discardedItemIds);
    }

    /**
     * @return the sum of the values, 0 for null
     */
    public static int sum(SparseIntArray source) {
        int sum = 0;
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                sum += source.valueAt(i);
            }
        }
        return sum;
    }

    /**
     * @return the elements of {@code a} that {@code b} contains too, in the order of {@code a};
     * empty when either is null
     */
    public static int[] intersect(int[] a, int[] b) {
        if (a == null || b == null) {
            return new int[0];
        }
        int count = 0;
        int[] common = new int[a.length];
        for (int value : a) {
            if (contains(b, value)) {
                common[count++] = value;
            }
        }
        return Arrays.copyOf(common, count);
    }
}
