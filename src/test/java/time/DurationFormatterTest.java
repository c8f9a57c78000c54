/*
 * Checks DurationFormatter both ways: milliseconds to countdown text, and a text of unix seconds
 * to a date.
 */
package time;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

/** Countdown texts and the server's unix-second time stamps. */
public class DurationFormatterTest {

    @Test
    public void countdownShowsHoursMinutesSecondsAndDaysFromOneDayOn() {
        long oneHourTwoMinutesThreeSeconds = (3600 + 120 + 3) * 1000L;
        // The extra 999 ms still shows 03: part-seconds are dropped.
        assertEquals("01:02:03", DurationFormatter.format(oneHourTwoMinutesThreeSeconds + 999));
        assertEquals("2d 01:02:03", DurationFormatter.format(2 * 86_400_000L + oneHourTwoMinutesThreeSeconds));
        // A negative duration shows zero.
        assertEquals("00:00:00", DurationFormatter.format(-5000));
    }

    @Test(expected = ParseException.class)
    public void unixSecondsBecomeMillisAndOtherTextIsRejected() throws ParseException {
        assertEquals(60_000L, DurationFormatter.parse(" 60 ").getTime());
        // Only this line should throw: the blank-padded number above parses.
        DurationFormatter.parse("soon");
    }
}
