package com.dorrefen.bk.util.game;

import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.model.collections.ModifierList;
import app.support.DrawableIds;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.common.model.BkDeviceDate;
import app.habitat2.DistanceCalculator;
import time.DurationFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

public abstract class BuildTimeUtils {
	
	/**
	 * Converts a duration in seconds to an absolute date from now; 0 maps to null.
	 */
	public static BkDeviceDate toDeviceDate(long duration) {
		long date;
		if (duration == 0) {
			date = 0;
		} else {
			date = DurationFormatter.now()
				+ TimeUnit.SECONDS.toMillis(duration);
		}
		// A negative result also yields null.
		return date > 0 ? BkDeviceDate.fromMillis(date) : null;
	}

	/**
	 * <p>
	 * Calculates the duration from the slowest unit.
	 * </p>
	 *
	 * @param units        unitId-amount mapping of the units to send
	 * @param distance     the distane of the two habitats
	 * @param modifiers    the modifiers of the command
	 * @return the duration.
	 */
	public static long calculateMaxDuration(SparseIntArray units, OwnedHabitat habitat, int distance, ModifierList modifiers,
			String lordContext, String origin) {
		// merge is called on the habitat's list itself, so it may change shared state if
		// getModifiers returns the stored object.
		final ModifierList combined = habitat.getModifiers();

		if (modifiers != null) {
			combined.addAllFrom(modifiers);
		}

		final AbstractModelList allUnits = GameSession2.getInstance().getGameState().units;

		BigDecimal slowest = BigDecimal.ZERO;

		for (int i = 0; i < units.size(); i++) {
			int id = units.keyAt(i);
			// Looked up by key; same as valueAt(i) for a SparseIntArray.
			int amount = units.get(id);
			if (amount <= 0) {
				continue;
			}
			Unit unit = (Unit) allUnits.findById(id);
			// Units unknown to the model count as speed 0 and never become the slowest.
			BigDecimal duration = unit != null ? unit.calculateModifiedSecondsPerField(combined, origin, lordContext) : BigDecimal.ZERO;
			if (duration.compareTo(slowest) > 0) {
				slowest = duration;
			}
		}

		BigDecimal result = BigDecimal.valueOf(distance, 0);
		result = result.multiply(slowest);
		// For example, distance 7 times 1.5 seconds per field gives 10.5, which rounds half-even
		// to 10.
		result = result.setScale(0, RoundingMode.HALF_EVEN);
		return result.longValue();
	}

	/**
	 * <p>
	 * Calculates the duration for the slowest unit type in the group.
	 * @param units the units, which send to the target.
	 * @param source the source habitat.
	 * @param target the target.
	 * @param modifiers the travel times modifiers.
	 * @param command the command.
	 * @return the duration in seconds.
	 */
    public static long calculateGroupDuration(SparseIntArray units, OwnedHabitat source, PublicHabitat target, ModifierList modifiers, String command) {
        final int distance = getDistance(source, target);
        // Free habitats use a special lord context for travel time; others pass null.
        final String lordContext = target.isFree() ? "FreeHabitat" : null;

        return calculateMaxDuration(units, source, distance, modifiers, lordContext, command);
    }


    /**
	 * <p>
	 * Calculates the duration of one unit type.
	 * </p>
	 * 
	 * @param unit
	 *            the unit from the which the time should be calculated.
	 * @param source
	 *            the source habitat.
	 * @param target
	 *            the target habitat.
	 * @param modifiers
	 *            the travel time modifier.
	 * @return the duration in seconds.
	 */
    public static long calculateUnitDuration(Unit unit, OwnedHabitat source, PublicHabitat target, ModifierList modifiers, String origin) {
        BigDecimal result;
        int distance = getDistance(source, target);
        String lordContext = target.isFree() ? "FreeHabitat" : null;

        // Same merge-into-source pattern as calculateMaxDuration.
        ModifierList combined = source.getModifiers();
        if (modifiers != null) {
            combined.addAllFrom(modifiers);
        }

        result = unit.calculateModifiedSecondsPerField(combined, origin, lordContext);

        result = BigDecimal.valueOf(distance, 0).multiply(result).setScale(0, RoundingMode.HALF_EVEN);

        return result.longValue();
    }

	/**
	 * <p>
	 * Calculates the arrival time from the given start date.
	 * </p>
	 * 
	 * @param currentDate
	 *            the start date for the arrival time calculation.
	 * @param duration
	 *            the duration in seconds.
	 * @return the calculated date or null, if there is no start date
	 */
	public static BkDeviceDate addSecondsToDate(BkDeviceDate currentDate, long duration) {
		return (currentDate != null) ?
				BkDeviceDate.fromMillis(currentDate.getTime() + TimeUnit.SECONDS.toMillis(duration)) :
				null;
	}

	/**
	 * Returns the day-phase of the given date.
	 * 
	 * @param s
	 *            the session
	 * @return a drawable id of the day phase, for example
	 *         {@link DrawableIds#ic_day}.
	 */
	public static int getDayPhase(Session s, BkDeviceDate date) {
		// A null date shows the generic duration icon rather than a phase.
		return date == null ? DrawableIds.ic_duration : DayPhaseUtils.getDayPhaseOfHabitat(date, s);
	}

	/**
	 * Returns the day-phase of the current date between the two given dates.
	 * 
	 * @param maintenanceEnd
	 *            the start of the day.
	 * @param lastLoginDate
	 *            the end of the day.
	 * @param currentDate
	 *            the date to check.
	 * @return the drawable id of the day-phase.
	 */
	public static int getNextDayPhaseChange(BkDeviceDate maintenanceEnd, BkDeviceDate lastLoginDate, BkDeviceDate currentDate) {
		return currentDate == null ? DrawableIds.ic_duration : DayPhaseUtils.getDayPhaseBetween(currentDate, maintenanceEnd, lastLoginDate);
	}

    /**
     * Gets the distance between two habitats.
     * @param source source habitat.
     * @param target target habitat.
     * @return distance in map units.
     */
    public static int getDistance(PublicHabitat source, PublicHabitat target) {
        int sX = source.getMapX();
        int sY = source.getMapY();
        int tX = target.getMapX();
        int tY = target.getMapY();
        return DistanceCalculator.hexDistance(sX, sY, tX, tY);
    }
}
