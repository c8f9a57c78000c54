/*
 * Checks how BkDeviceDate converts between server and device time through an ExtractionContext
 * with a fixed offset, how its countdown reads before and after its moment, and how it counts days
 * between two dates.
 */
package com.dorrefen.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import extraction.ExtractionContext;

/** Server times are shifted into device time; countdowns never go below zero. */
public class BkDeviceDateTest {

    /**
     * Server clock 2000 ms ahead; setServerTime does nothing, so the offset never changes during a
     * test.
     */
    private static final ExtractionContext SERVER_AHEAD_2S = new ExtractionContext() {
        @Override
        public long getServerTimeOffset() {
            return 2000;
        }

        @Override
        public void setServerTime(BkDeviceDate serverTime) {
        }
    };

    @Test
    public void serverTimeIsShiftedByTheOffsetAndBack() {
        BkDeviceDate date = BkDeviceDate.fromMillisAdjusted(10_000, SERVER_AHEAD_2S);
        // 10 000 server ms minus the 2000 ms offset gives 8000 device ms; adjustedTime adds the
        // offset back.
        assertEquals(8000, date.getTime());
        assertEquals(10_000, BkDeviceDate.adjustedTime(date, SERVER_AHEAD_2S));
    }

    @Test
    public void countdownRunsToTheDateAndStopsAtZero() {
        BkDeviceDate future = BkDeviceDate.fromServerOffset(90_900);
        assertTrue(future.hasRemaining());
        // An offset of 90 900 ms yields 90 whole seconds, so the 900 ms are dropped; 90 s formats
        // as 00:01:30.
        assertEquals(90, future.getRemainingSeconds());
        assertEquals("00:01:30", future.formatRemaining());

        BkDeviceDate past = BkDeviceDate.fromServerOffset(-5000);
        assertFalse(past.hasRemaining());
        assertEquals(0, past.remainingMillis());
        assertEquals("00:00:00", past.formatRemaining());
        assertTrue(past.isInPast());
    }

    @Test
    public void daysBetweenCountsCalendarDaysWithinAYear() {
        BkDeviceDate tenth = BkDeviceDate.fromMillis(new GregorianCalendar(2026, Calendar.MARCH, 10, 1, 0).getTimeInMillis());
        // The two times are 8 days and 2 hours apart, yet 9 is expected: the count is of calendar
        // dates, not of elapsed 24-hour spans.
        assertEquals(9, tenth.daysBetween(new GregorianCalendar(2026, Calendar.MARCH, 1, 23, 0).getTime()));
    }
}
