package app.compare;

import java.util.Arrays;

/**
 * Makes the item that a section row is compared by from the values the row shows, so that two
 * rows are equal when they show the same values.
 */
public final class ComparableItems {

    private ComparableItems() {
    }

    public static Object formatPath2(Object first, Object second) {
        return Arrays.asList(first, second);
    }
}
