/*
 * Picks the colour category for one owned habitat as a source for reaching a target habitat with a
 * given unit.
 */
package com.dorrefen.bk.map.arrivaltimefinder;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;

public enum ArrivalTimeFinderColorCode {
    BEST_CANDIDATE, AVAILABLE, AVAILABLE_BUT_NO_UNIT, UNAVAILABLE;

    public static ArrivalTimeFinderColorCode getColorCode(OwnedHabitat habitat,
                                                          PublicHabitat targetHabitat,
                                                          Unit targetUnit,
                                                          boolean isBestCandidate) {
        ArrivalTimeFinderColorCode colorCode;
        // The checks run in priority order, distance first and then the unit, so a best candidate
        // that lacks the unit still gets AVAILABLE_BUT_NO_UNIT.
        if (habitat.isTooFar(targetHabitat)) {
            colorCode = UNAVAILABLE;
        } else if (!habitat.hasUnit(targetUnit)) {
            colorCode = AVAILABLE_BUT_NO_UNIT;
        } else if (isBestCandidate) {
            colorCode = BEST_CANDIDATE;
        } else {
            colorCode = AVAILABLE;
        }
        return colorCode;
    }
}
