package com.dorrefen.bk.util;

/**
 * Text of a notification bubble: the main count, then the additional count after a plus sign.
 * Counts of zero or less are left out, e.g. (3, 2) gives "3+2", (0, 3) gives "+3", (4, 0) gives "4".
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    public static String format(int count, int delta) {
        StringBuilder text = new StringBuilder();
        if (count > 0) {
            text.append(count);
        }
        if (delta > 0) {
            text.append('+').append(delta);
        }
        return text.toString();
    }
}
