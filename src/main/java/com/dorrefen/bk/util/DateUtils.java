package com.dorrefen.bk.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Device clock and date formatting for the model and the screens.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date now() {
        return new Date(currentTimeMillis());
    }

    /**
     * Milliseconds from {@code from} until {@code time}; negative once {@code time} has passed.
     */
    public static long difference(long time, long from) {
        return time - from;
    }

    /**
     * The date in the device's date format, or an empty string for no date.
     */
    public static String format(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * The date and time in the device's formats, or an empty string for no date.
     */
    public static String formatDateTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return format(context, date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
