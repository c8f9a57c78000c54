package time;

import com.dorrefen.common.model.BkDeviceDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The device clock, and the text of durations and time stamps.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }

    /**
     * @param millis duration in milliseconds; a negative one counts as zero
     * @return for example "01:02:03", or "2d 01:02:03" from one day on
     */
    public static String format(final long millis) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(millis, 0));
        final long days = TimeUnit.SECONDS.toDays(seconds);
        final String time = String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(seconds) % 24, TimeUnit.SECONDS.toMinutes(seconds) % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    public static String formatDuration(final long millis) {
        return format(millis);
    }

    /**
     * @param millis a point in time, in milliseconds since 1970
     * @return its date and time in the device's locale
     */
    public static String formatTimestamp(final long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }

    /**
     * @param unixSeconds a point in time, in seconds since 1970
     * @return that date
     * @throws ParseException when the text is not a number
     */
    public static BkDeviceDate parse(final String unixSeconds) throws ParseException {
        try {
            return BkDeviceDate.fromMillis(TimeUnit.SECONDS.toMillis(Long.parseLong(unixSeconds.trim())));
        } catch (NumberFormatException e) {
            throw new ParseException(unixSeconds, 0);
        }
    }
}
