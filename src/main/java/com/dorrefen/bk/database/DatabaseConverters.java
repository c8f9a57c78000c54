/*
 * Converts int and String arrays to delimited strings and back, and BkDeviceDate values to epoch
 * longs and back, for storage in columns. Every int is followed by ';' and every string by a
 * newline, and the parsers split on the same character.
 */
package com.dorrefen.bk.database;

import android.text.TextUtils;

import com.dorrefen.common.model.BkDeviceDate;

import app.log.Logger;

import java.util.StringTokenizer;

/**
 * Holds all the custom converters needed for complex data objects.
 */
public class DatabaseConverters {

    /**
     * Example: {3, -1} becomes "3;-1;". An empty array becomes "", which stringToIntArray reads
     * back as null.
     */
    public String intArrayToString(int[] value) {
        if (value == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i : value) {
            sb.append(i);
            sb.append(';');
        }

        return sb.toString();
    }

    /**
     * A string that itself contains a newline is split into several entries when read back.
     */
    public String stringArrayToString(String[] value) {
        if (value == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String i : value) {
            sb.append(i);
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Null or empty input returns null. StringTokenizer skips empty tokens, so "3;;4;" gives {3,
     * 4}. A token that fails to parse is logged and its slot keeps the value 0.
     */
    public int[] stringToIntArray(String value) {
        int[] result = null;
        if (!TextUtils.isEmpty(value)) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(value, ";");
            result = new int[st.countTokens()];
            while (st.hasMoreElements()) {
                String newString = (String) st.nextElement();
                try {
                    int newInteger = Integer.parseInt(newString);
                    result[i] = newInteger;
                } catch (NumberFormatException e) {
                    Logger.tag("Converter").e(e);
                }
                i++;
            }
        }

        return result;
    }

    /**
     * An empty token never appears, so a stored empty string in the array is lost when read back.
     */
    public String[] stringToStringArray(String value) {
        String[] result = null;

        if (!TextUtils.isEmpty(value)) {
            int i = 0;
            StringTokenizer st = new StringTokenizer(value, "\n");
            result = new String[st.countTokens()];

            while (st.hasMoreElements()) {
                String newString = (String) st.nextElement();
                try {
                    result[i] = newString;
                } catch (NumberFormatException e) {
                    Logger.tag("Converter").e(e);
                }
                i++;
            }
        }

        return result;
    }

    /**
     * Converts between the BkDeviceDate object and a long property.
     */
    public Long dateToLong(BkDeviceDate value) {
        // Null maps to null in both directions, so nullable date columns stay null.
        return value == null ? null : value.getTime();
    }

    /**
     * Converts between the BkDeviceDate object and a long property.
     */
    public BkDeviceDate longToDate(Long value) {
        return value == null ? null : BkDeviceDate.fromMillis(value);
    }
}
