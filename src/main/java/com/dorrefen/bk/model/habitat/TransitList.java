/*
 * Holds Transit objects in insertion order and derives filtered copies, per-id totals, a merged
 * list and an arrival-time order from them. Filters return new lists and leave this one untouched,
 * while removeDuplicates, sortByKey and setMovementType change the list or its transits in place.
 * merge dedupes by getId, removeDuplicates by Transit's own equality.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TransitList implements Iterable<Transit> {
    private final List<Transit> items;

    public TransitList() {
        items = new ArrayList<>();
    }

    /**
     * Only presizes the backing list; it starts empty.
     */
    public TransitList(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    /**
     * Adds each transit whose id is not yet in ids and records that id; ids is shared across
     * calls, so a later source cannot re-add an id an earlier one gave.
     */
    private static void copyUnique(TransitList source, Set<String> ids, TransitList target) {
        for (Transit transit : source) {
            String merchantId = transit.getId();
            if (!ids.contains(merchantId)) {
                ids.add(merchantId);
                target.add(transit);
            }
        }
    }

    /**
     * The result keeps one's transits first, then another's with new ids; on a shared id the
     * version from one wins. Either list may be null.
     */
    public static TransitList merge(TransitList one, TransitList another) {
        TransitList combined = new TransitList();
        Set<String> merchantIds = new HashSet<>();
        if (one != null) {
            copyUnique(one, merchantIds, combined);
        }
        if (another != null) {
            copyUnique(another, merchantIds, combined);
        }
        return combined;
    }

    public void add(Transit transit) {
        items.add(transit);
    }

    public void addAll(TransitList transits) {
        for (Transit transit : transits) {
            items.add(transit);
        }
    }

    public Transit get(int position) {
        return items.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Sums estimateReturnSeconds over the transits that canSpeedUp, using the session's default
     * values.
     */
    public int sumCapacity() {
        int sum = 0;
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        for (Transit transit : this) {
            if (transit.canSpeedUp(defaultValues)) {
                sum += transit.estimateReturnSeconds(defaultValues);
            }
        }
        return sum;
    }


    /**
     * Returns each transit's getId(), in list order.
     */
    public String[] getNames() {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getId();
        }
        return names;
    }

    /**
     * Returns the backing list's iterator, so its remove deletes from this list.
     */
    @Override
    public Iterator<Transit> iterator() {
        return items.iterator();
    }

    /**
     * Per-resource-id totals over all transits, combined through ArrayUtils.accumulate into one
     * array presized to the transit count.
     */
    public SparseIntArray getOutgoingAmounts() {
        SparseIntArray counts = new SparseIntArray(items.size());
        for (Transit transit : this) {
            SparseIntArray resourceCounts = transit.getResourceCounts();
            ArrayUtils.accumulate(resourceCounts, counts);
        }
        return counts;
    }

    /** Unit id -> count summed over every transit of the list; see getIncomingAmounts. */
    public SparseIntArray getUnitCounts() {
        return getIncomingAmounts();
    }

    public SparseIntArray getIncomingAmounts() {
        SparseIntArray counts = new SparseIntArray(items.size());
        for (Transit transit : this) {
            SparseIntArray unitCounts = transit.getUnitCounts();
            ArrayUtils.accumulate(unitCounts, counts);
        }
        return counts;
    }

    /**
     * Keeps only transits whose isReturning() is true.
     */
    public TransitList filterActive() {
        final TransitList activeMerchants = new TransitList();
        for (Transit m : this) {
            if (m.isReturning()) {
                activeMerchants.add(m);
            }
        }
        return activeMerchants;
    }

    public TransitList ofType(Transit.Type type) {
        final TransitList list = new TransitList();
        for (Transit m : this) {
            if (m.getType() == type) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Count for the unit's primaryKey in getIncomingAmounts; SparseIntArray.get returns the given
     * 0 when no transit carries it. The whole map is rebuilt on each call.
     */
    public int amountOf(Unit orderDetails) {
        SparseIntArray incAmounts = getIncomingAmounts();
        return incAmounts.get(orderDetails.primaryKey, 0);
    }

    /**
     * Matches on getAttackerHabitat() with no null check; excludeSource keeps exactly the other
     * transits.
     */
    public TransitList filterBySource(int sourceId) {
        final TransitList filtered = new TransitList();
        for (Transit m : this) {
            if (m.getAttackerHabitat().getId2() == sourceId) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    /**
     * Matches on getSourceHabitat(); transits without one are left out.
     */
    public TransitList filterByTarget(int targetId) {
        final TransitList filtered = new TransitList();
        for (Transit m : this) {
            PublicHabitat target = m.getSourceHabitat();
            if (target != null && target.getId2() == targetId) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    public int size() {
        return items.size();
    }

    public TransitList excludeSource(int exceptionSourceId) {
        final TransitList filtered = new TransitList();
        for (Transit m : this) {
            if (m.getAttackerHabitat().getId2() != exceptionSourceId) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    /**
     * LinkedHashSet drops repeats under Transit.equals and hashCode while keeping first
     * occurrences in order, then the list is refilled from it.
     */
    public void removeDuplicates() {
        Set<Transit> transits = new LinkedHashSet<>(items);
        this.items.clear();
        this.items.addAll(transits);
    }

    public void setMovementType(Transit.MovementType type) {
        for (Transit transit : this) {
            transit.setMovementType(type);
        }
    }

    /**
     * Orders by arrival time through CompareUtils; Collections.sort is stable, so equal times keep
     * their order, and lists of 0 or 1 are left as they are.
     */
    public void sortByKey() {
        if (items.size() > 1) {
            Collections.sort(items, (a, b) -> compareTransits(a, b));
        }
    }

    private static int compareTransits(Transit a, Transit b) {
        return CompareUtils.compare(a.getArrivalTime(), b.getArrivalTime());
    }
}
