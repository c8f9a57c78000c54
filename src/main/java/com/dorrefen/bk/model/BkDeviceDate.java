/*
 * A Date that stores device-clock milliseconds. Server timestamps are shifted into it by
 * subtracting the ServerClock offset and shifted back out by adding it, so fromServerTime followed
 * by toServerTime with the same clock returns the input unchanged. On top of that value it adds a
 * calendar day difference, formatting with default or Context settings, a day/night icon choice
 * and before/after checks that accept null.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.dorrefen.bk.R;
import app.support.GameSession;
import com.dorrefen.bk.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BkDeviceDate extends Date {

	public static BkDeviceDate fromServerTime(long serverTime, ServerClock serverClock) {
		return new BkDeviceDate(serverTime, serverClock);
	}

	public static BkDeviceDate copyOf(Date serverDate) {
		return new BkDeviceDate(serverDate.getTime());
	}

	public static BkDeviceDate ofMillis(long millis) {
		return new BkDeviceDate(millis);
	}

	public static BkDeviceDate nowPlus(long millis) {
		return ofMillis(TimeUtils.currentTimeMillis() + millis);
	}

	public static BkDeviceDate now() {
		return ofMillis(TimeUtils.currentTimeMillis());
	}

	/**
	 * Inverse of the two-argument constructor. With an offset of 5000, a server time of 105000
	 * becomes device time 100000 and returns to 105000 here.
	 */
	public static long toServerTime(Date bkDate, ServerClock serverClock) {
		return bkDate.getTime() + serverClock.getTimeOffset();
	}

	private BkDeviceDate(long serverTime, ServerClock serverClock) {
		super(serverTime - serverClock.getTimeOffset());
	}

	private BkDeviceDate(long time) {
		super(time);
	}

	public long toServerTime(ServerClock serverClock) {
		return BkDeviceDate.toServerTime(this, serverClock);
	}

	/**
	 * Within one year this gives the day-of-year difference; across years the lengths of the years
	 * in between are added, so the result is still a day count.
	 */
	public int daysBetween(Date otherDate)
	{
	    Calendar day1 = Calendar.getInstance();
	    day1.setTime(this);

	    Calendar day2 = Calendar.getInstance();
	    day2.setTime(otherDate);

	    // Uses the default time zone and ignores the time of day, and the result is positive when
	    // this date is later. For example, this = Jan 2 2025 and other = Dec 31 2024 gives 2 - 366
	    // = -364. The first loop then adds the 366 days of 2024, giving 2.
	    int days = day1.get(Calendar.DAY_OF_YEAR) - day2.get(Calendar.DAY_OF_YEAR);
	    Calendar cursor = (Calendar) day2.clone();
	    while (cursor.get(Calendar.YEAR) < day1.get(Calendar.YEAR)) {
	        days += cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
	        cursor.add(Calendar.YEAR, 1);
	    }
	    // Runs only when the other date is in a later year. It steps back first so that the length
	    // subtracted is that of the earlier year.
	    while (cursor.get(Calendar.YEAR) > day1.get(Calendar.YEAR)) {
	        cursor.add(Calendar.YEAR, -1);
	        days -= cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
	    }
	    return days;
	}

	public String formatFull(final Context context) {
		return formatDate() + " - " + formatDateAndTime(context);
	}

	@Override
	public boolean before(Date date) {
		// A null argument makes both before and after return true.
		return date == null || super.before(date);
	}

	@Override
	public boolean after(Date date) {
		return date == null || super.after(date);
	}

	public String formatDate() {
		return TimeUtils.format(TimeUtils.convert(this));
	}

	public String formatTime(final Context context) {
		java.text.DateFormat df = DateFormat.getTimeFormat(context);
		return df.format(this);
	}

	public String formatDateOnly(final Context context) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		return df.format(this);
	}

	public String formatDateAndTime(final Context context) {
		return formatDateOnly(context) + " " + formatTime(context);
	}

	public String formatLocalDateTime() {
		java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
				java.text.DateFormat.MEDIUM);
		return df.format(this);
	}

	public int getDayNightIcon(GameSession context) {
		final Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(context.session.dayBreak);
		// Encodes the time of day as HHMM (06:30 becomes 630), so plain integer comparison orders
		// times within a day.
		int dayBreakNumber = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
		cal.setTime(context.session.nightBreak);
		int nightBreakNumber = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
		cal.setTime(this);
		int currentNumber = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
		// When daybreak comes first, day is the span from daybreak up to nightbreak. Otherwise
		// night wraps past midnight and spans from nightbreak up to daybreak. Equal times leave
		// the night span empty, so the day icon is always returned.
		if (dayBreakNumber < nightBreakNumber) {
			return currentNumber >= dayBreakNumber && currentNumber < nightBreakNumber ? R.drawable.day_icon
					: R.drawable.night_icon;
		} else {
			return currentNumber >= nightBreakNumber && currentNumber < dayBreakNumber ? R.drawable.night_icon
					: R.drawable.day_icon;
		}
	}
}
