/*
 * Holds habitat orders in an ordered list and offers lookup by type id, a count of accelerated
 * orders and in-place sorting by completion date. first and last read the two ends of the list, so
 * after sort they give the extremes of completion order. Both return null when the list is empty.
 */
package com.dorrefen.bk.model.habitat;

import app.errors.CompareUtils;
import app.errors.Preconditions;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MissionListBase implements Iterable<HabitatOrder> {
    /**
     * Protected, so subclasses may put entries in directly and bypass the null check in add, which
     * is why findById and countActive skip null entries.
     */
    protected List<HabitatOrder> orders;

    public MissionListBase() {
        this.orders = new ArrayList<>();
    }

    public MissionListBase(int capacity) {
        this.orders = new ArrayList<>(capacity);
    }

    public void clear() {
        this.orders.clear();
    }

    public boolean add(HabitatOrder order) {
        Preconditions.requireNonNull(order, "Abstract Order object is null");
        return this.orders.add(order);
    }

    /**
     * Copies references from the other list, so both lists then share the same order objects.
     */
    public void addAll(MissionListBase list) {
        this.orders.addAll(list.orders);
    }

    /**
     * Returns the first order in list order whose getTypeId equals id. For ConstructionJob that
     * value is the upgrade id, so several orders of the same upgrade resolve to the earliest one
     * in the list.
     */
    public HabitatOrder findById(final int id) {
        return (HabitatOrder) ArrayUtils.firstMatch(orders, (order) -> (order != null && ((HabitatOrder) order).getTypeId() == id));
    }

    public HabitatOrder get(int index) {
        return orders.get(index);
    }

    public boolean isEmpty() {
        return orders.isEmpty();
    }

    @Override
    public Iterator<HabitatOrder> iterator() {
        return orders.iterator();
    }

    public int countActive() {
        int count = 0;
        for (HabitatOrder order : orders) {
            if (order != null && order.isAccelerated()) {
                ++count;
            }
        }
        return count;
    }

    public HabitatOrder first() {
        return orders.isEmpty() ? null : orders.get(0);
    }

    public HabitatOrder last() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /**
     * Collections.sort is stable, so orders with equal completion dates keep their insertion
     * order.
     */
    public void sort() {
        Collections.sort(orders, (Comparator<HabitatOrder>) (lhs, rhs) -> CompareUtils.compareDates(lhs.getCompleteDate(), rhs.getCompleteDate()));
    }

    public int size() {
        return orders.size();
    }
}
