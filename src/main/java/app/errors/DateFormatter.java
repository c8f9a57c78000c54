package app.errors;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import time.DurationFormatter;

/**
 * Text of dates for the screens: in the device's formats when a context is given, else in the
 * default locale's short formats. A null date gives an empty text.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(final Context context, final Date date) {
        return formatDateTime(context, date);
    }

    public static String formatAbsolute(final Context context, final Date date) {
        return formatDateTime(context, date);
    }

    public static String formatDateTime(final Context context, final Date date) {
        return date == null ? "" : formatDate(context, date) + " " + formatTime(context, date);
    }

    public static String formatDate(final Context context, final Date date) {
        if (date == null) {
            return "";
        }
        final DateFormat format = context != null ? android.text.format.DateFormat.getDateFormat(context)
                : DateFormat.getDateInstance(DateFormat.SHORT);
        return format.format(date);
    }

    public static String getDateString(final Context context, final Date date) {
        return formatDate(context, date);
    }

    public static String formatTime(final Context context, final Date date) {
        if (date == null) {
            return "";
        }
        final DateFormat format = context != null ? android.text.format.DateFormat.getTimeFormat(context)
                : DateFormat.getTimeInstance(DateFormat.SHORT);
        return format.format(date);
    }

    /** @return day and month, for example "5 Mar" */
    public static String formatShort(final Context context, final Date date) {
        return date == null ? "" : new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
    }

    /** @return the time from now until the date, zero once it has passed */
    public static String formatRemainingTime(final Context context, final Date date) {
        return date == null ? "" : DurationFormatter.format(date.getTime() - DurationFormatter.currentTimeMillis());
    }

    /**
     * @param session the caller's session; the time left is taken from the device clock
     */
    public static String formatRemaining(final Object session, final Date date) {
        return formatRemainingTime(null, date);
    }

    public static String formatRelative(final Context context, final Date date) {
        return formatRemainingTime(context, date);
    }

    public static String formatTimeUntil(final Context context, final Date date) {
        return formatRemainingTime(context, date);
    }

    public static String formatTimeLeft(final Context context, final Date date) {
        return formatRemainingTime(context, date);
    }

    public static String formatTimeLeftParts(final Context context, final Date date) {
        return formatRemainingTime(context, date);
    }
}
