/*
 * A list of Transit objects with helpers that sort by arrival time, make filtered copies by type,
 * source habitat, destination or readiness, and sum units, resources and per-empire amounts. Each
 * filter builds and returns a new Transits and leaves this one unchanged, so filters can be
 * chained, for example filterByType followed by filterByDestination. Unit and resource totals are
 * summed into SparseIntArray maps through ArrayUtils.accumulate, and getCount reads the unit map
 * by the unit's primaryKey.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Transits extends ArrayList<Transit> {

    public Transits() {
    }

    public Transits(int capacity) {
        super(capacity);
    }

    public void sortTransits() {
        // A list of zero or one element is already sorted, so the comparator is never built or
        // called.
        if (this.size() > 1) {
            Collections.sort(this, new Comparator<Transit>() {
                public int compare(Transit a1, Transit a2) {
                    int result = 0;
                    try {
                        // If reading or comparing the arrival times throws, the pair is logged and
                        // treated as equal (0), and the sort goes on with the remaining
                        // comparisons.
                        result = a1.getArrivalTime().compareTo(a2.getArrivalTime());
                    } catch (Exception e) {
                        Logger.d(Transits.class.getName(), "Could not compare " + a1 + " and " + a2);
                    }
                    return result;
                }
            });
        }
    }

    public int getTotal(Empire empire) {
        int total = 0;
        for (Transit transit : this) {
            // Only transits for which involves(empire) is true add to the total, and each adds
            // getAmount for that empire rather than its whole amount.
            if (transit.involves(empire)) {
                total += transit.getAmount(empire);
            }
        }
        return total;
    }

    public Transits filterByType(Transit.Type attackId) {
        Transits transits = new Transits();
        for (Transit transit : this) {
            if (transit.getType() == attackId) {
                transits.add(transit);
            }
        }

        return transits;
    }

    public Transits filterOutByHabitat(int habitatId) {
        Transits transits = new Transits();
        for (Transit transit : this) {
            // Keeps the transits whose source habitat id differs, so this and filterByHabitat
            // split the list into two disjoint parts; every element must have a non-null source
            // habitat here, unlike the destination check in filterByDestination.
            if (transit.getSourceHabitat().getId2() != habitatId) {
                transits.add(transit);
            }
        }

        return transits;
    }

    public Transits filterByHabitat(int habitatId) {
        Transits transits = new Transits();
        for (Transit transit : this) {
            if (transit.getSourceHabitat().getId2() == habitatId) {
                transits.add(transit);
            }
        }

        return transits;
    }

    public Transits filterByDestination(int i) {
        Transits transits = new Transits();
        for (Transit transit : this) {
            PublicHabitat destination = transit.getDestinationHabitat();
            // Transits without a destination are dropped rather than matched.
            if (destination != null) {
                if (destination.getId2() == i) {
                    transits.add(transit);
                }
            }
        }

        return transits;
    }

    public Transits filterReady() {
        Transits transits = new Transits();
        for (Transit transit : this) {
            if (transit.isReady()) {
                transits.add(transit);
            }
        }

        return transits;
    }

    public SparseIntArray getUnitCounts() {
        // The transit count is only a starting capacity; the map grows as more distinct keys
        // appear.
        SparseIntArray result = new SparseIntArray(size());
        for (Transit transit : this) {
            // Every transit adds into the same map, so a key found in several transits ends up
            // with the sum, e.g. 5 of a unit in one transit and 3 in another give 8.
            ArrayUtils.accumulate(transit.getUnits(), result);
        }

        return result;
    }

    public SparseIntArray getResourceCounts() {
        SparseIntArray result = new SparseIntArray(size());
        for (Transit transit : this) {
            ArrayUtils.accumulate(transit.getResources(), result);
        }

        return result;
    }

    public String[] getNames() {
        // Names come out in list order, so result[i] belongs to get(i).
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            result[i] = get(i).getName();
        }
        return result;
    }

    public PublicHabitat getFirstHabitat() {
        for (Transit transit : this) {
            PublicHabitat destination;
            // Uses getHabitat and returns the first non-null one in list order; null comes back
            // when the list is empty or no transit has one.
            if ((destination = transit.getHabitat()) != null) return destination;
        }
        return null;
    }

    public int getCount(Unit unit) {
        // Rebuilds the whole unit count map on each call, then looks up the unit's primaryKey; a
        // unit that is in no transit yields 0.
        return getUnitCounts().get(unit.primaryKey, 0);
    }
}
