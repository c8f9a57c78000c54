package com.dorrefen.common.model;

import android.content.Context;
import android.text.format.DateFormat;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Calendar;
import java.util.Date;

import time.DurationFormatter;
import extraction.ExtractionContext;

/**
 * a thin extension of {@link Date} for keeping track where dates are related to server time or
 * device time
 * <p/>
 * The constructors are private; instances are created through the static factory methods.
 */

@SuppressFBWarnings(value = {"USES_DATE", "USES_CALENDAR"}, justification = "Well this class is a date, so it should be allowed to use it. Same for calendar")
public final class BkDeviceDate extends Date {

    /**
     * @param server offset in milliseconds relative to the current device time
     * @return date at that offset from now
     */
    public static BkDeviceDate fromServerOffset(final long server) {
        // The offset is added to the current device time, so an offset of 5000 gives a date five
        // seconds from now and a negative offset gives a past date.
        return BkDeviceDate.fromMillis(server + DurationFormatter.currentTimeMillis());
    }

    /**
     * @param deviceTimeInMillis device based time
     * @return {@link BkDeviceDate}
     */
    public static BkDeviceDate fromMillis(final long deviceTimeInMillis) {
        return new BkDeviceDate(deviceTimeInMillis);
    }

    /**
     * @param serverTimeInMillis server offset based time
     * @param extractionContext  context to extract server specific time
     * @return {@link BkDeviceDate}
     */
    public static BkDeviceDate fromMillisAdjusted(final long serverTimeInMillis, final ExtractionContext extractionContext) {
        return new BkDeviceDate(serverTimeInMillis, extractionContext);
    }

    /**
     * Adds the client's time offset to a date received from the server.
     *
     * @param date  date prior received from server.
     * @param clock time offset the client needs to adapt to server time
     * @return the date's time plus the offset, in milliseconds
     */
    public static long adjustedTime(final Date date, final ExtractionContext clock) {
        // This is the inverse of the server-based constructor: fromMillisAdjusted(adjustedTime(d,
        // c), c) has the same time as d.
        return date.getTime() + clock.getServerTimeOffset();
    }

    public static BkDeviceDate now() {
        return new BkDeviceDate(DurationFormatter.currentTimeMillis());
    }

    private BkDeviceDate(final long timeInMillisInDeviceBase) {
        super(timeInMillisInDeviceBase);
    }

    // For example, with a server offset of 2000, a server time of 10000 is stored as device time
    // 8000.
    private BkDeviceDate(final long timeInMillisInServerBase, final ExtractionContext clock) {
        // substract server offset
        super(timeInMillisInServerBase - clock.getServerTimeOffset());
    }

    // Calendar.getInstance() uses the default time zone and locale. Within one calendar year the
    // result is the day-of-year difference, positive when this date is later (10 Mar against 1 Mar
    // gives 9). Across years the lengths of the years in between are added, so it stays a day count.
    public int daysBetween(final Date anotherDate) {
        final Calendar thisDate = Calendar.getInstance();
        thisDate.setTime(this);
        final Calendar secondDate = Calendar.getInstance();
        secondDate.setTime(anotherDate);
        int days = thisDate.get(Calendar.DAY_OF_YEAR) - secondDate.get(Calendar.DAY_OF_YEAR);
        while (secondDate.get(Calendar.YEAR) < thisDate.get(Calendar.YEAR)) {
            days += secondDate.getActualMaximum(Calendar.DAY_OF_YEAR);
            secondDate.add(Calendar.YEAR, 1);
        }
        while (secondDate.get(Calendar.YEAR) > thisDate.get(Calendar.YEAR)) {
            secondDate.add(Calendar.YEAR, -1);
            days -= secondDate.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return days;
    }

    public String formatShort() {
        // The "d MMM" pattern gives, for example, "5 Mar", with the month name in the device
        // locale.
        return DateFormat.format("d MMM", this).toString();
    }

    // A null argument returns true instead of the NullPointerException that Date.after would
    // throw.
    @Override
    public boolean after(final Date when) {
        return when == null || super.after(when);
    }

    // A null argument returns true here as well, so after(null) and before(null) are both true.
    @Override
    public boolean before(final Date when) {
        return when == null || super.before(when);
    }

    /**
     * @return remaining time in milliseconds.
     */
    public long remainingMillis() {
        // The result is clamped at zero, so a past date reports no time left; hasRemaining and
        // formatRemaining depend on this.
        return Math.max(this.getTime() - DurationFormatter.currentTimeMillis(), 0);
    }

    public String formatDate(final Context context) {
        return DateFormat.getDateFormat(context).format(this);
    }

    public String formatDateTime(final Context context) {
        return this.formatDate(context) + " " + this.formatTime(context);
    }

    String formatTime(final Context context) {
        return DateFormat.getTimeFormat(context).format(this);
    }

    // When the time equals the current millisecond, isInFuture and isInPast are both false.
    public boolean isInFuture() {
        return this.getTime() > DurationFormatter.currentTimeMillis();
    }

    public boolean isInPast() {
        return this.getTime() < DurationFormatter.currentTimeMillis();
    }

    /**
     * A date at or before the epoch is one that was never set.
     */
    public boolean isValid() {
        return this.getTime() > 0;
    }

    public boolean hasRemaining() {
        return this.remainingMillis() > 0;
    }

    public String formatRemaining() {
        return DurationFormatter.formatDuration(this.remainingMillis());
    }

    public String formatRemainingWithDate(final Context context) {
        return this.formatRemaining() + " - " + this.formatDateTime(context);
    }

    /** Same as isInFuture. */
    public boolean isAfterNow() {
        return this.isInFuture();
    }

    /** A date still ahead (a pending start or end); same as isInFuture. */
    public boolean isPending() {
        return this.isInFuture();
    }

    /** Whether the date was ever set; same as isValid. */
    public boolean isSet() {
        return this.isValid();
    }

    /** Whole seconds left until the date, 0 once it has passed. */
    public long getRemainingSeconds() {
        return this.remainingMillis() / 1000;
    }

    /** The time left as a countdown text; same as formatRemaining. */
    public String toCountdownString() {
        return this.formatRemaining();
    }

    /** Same as toCountdownString. */
    public String getFormattedDuration() {
        return this.formatRemaining();
    }

    /** The time left as text, for labels beside the date; same as formatRemaining. */
    public String getTimeLabel() {
        return this.formatRemaining();
    }

    /** The time left as text; same as formatRemaining. */
    public String toDisplayString() {
        return this.formatRemaining();
    }

}
