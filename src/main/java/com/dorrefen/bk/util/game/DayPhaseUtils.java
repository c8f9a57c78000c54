package com.dorrefen.bk.util.game;

import app.support.DrawableIds;
import com.dorrefen.bk.model.Session;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.Calendar;

public abstract class DayPhaseUtils {

    /**
     * Returns the day or night drawable for the time of the given date.
     *
     * @param date                 the date which specify the current phase.
     * @param serverSunDate        the start date of the day.
     * @param serverMoonDate       the end date of the day.
     * @return the drawable id.
     */
    public static int getDayPhaseBetween(final BkDeviceDate date, final BkDeviceDate serverSunDate, final BkDeviceDate serverMoonDate) {
        // Compares hour*100+minute in the default time zone, so for example 18:30 becomes 1830.
        Calendar iterator = Calendar.getInstance();
        iterator.setTime(serverSunDate);
        final int sunH = iterator.get(Calendar.HOUR_OF_DAY);
        final int sunM = iterator.get(Calendar.MINUTE);
        final int sunCondition = sunH * 100 + sunM;

        iterator.setTime(serverMoonDate);
        final int moonH = iterator.get(Calendar.HOUR_OF_DAY);
        final int moonM = iterator.get(Calendar.MINUTE);
        final int moonCondition = moonH * 100 + moonM;

        iterator.setTime(date);
        final int nowH = iterator.get(Calendar.HOUR_OF_DAY);
        final int nowM = iterator.get(Calendar.MINUTE);
        final int nowCondition = nowH * 100 + nowM;

        // When sun is not before moon, the night window wraps midnight: night is [moon, sun).
        if (sunCondition < moonCondition) {
            if (nowCondition >= sunCondition && nowCondition < moonCondition) {
                return DrawableIds.ic_day;
            } else {
                return DrawableIds.ic_night;
            }
        } else {
            // Equal sun and moon times make every time day.
            if (nowCondition >= moonCondition && nowCondition < sunCondition) {
                return DrawableIds.ic_night;
            } else {
                return DrawableIds.ic_day;
            }
        }
    }

    /**
     * Gets the day-phase for the given date from the session's day dates.
     *
     * @param date             the date which specify the current phase.
     * @param s                the session
     * @return the drawable id.
     */
    public static int getDayPhaseOfHabitat(final BkDeviceDate date,
                                           final Session s) {
        final BkDeviceDate serverSunDate = s.getMaintenanceEnd();
        final BkDeviceDate serverMoonDate = s.getLastLoginDate();
        return getDayPhaseBetween(date, serverSunDate, serverMoonDate);
    }
}
