package com.dorrefen.bk.util;

/**
 * Reads the list strings the client stores, such as "(12,DAILY,7)": the parentheses are dropped and
 * the entries split at the commas.
 */
public final class IntSetCodec {

    private static final String[] NONE = new String[0];

    private IntSetCodec() {
    }

    /**
     * Null, "" and "()" give no entries.
     */
    public static String[] split(String list) {
        if (list == null) {
            return NONE;
        }
        String inner = list.replace("(", "").replace(")", "");
        return inner.isEmpty() ? NONE : inner.split(",");
    }

    /**
     * The number, or the fallback when the text is no whole number.
     */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
