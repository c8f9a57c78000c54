package com.dorrefen.bk.model.habitat;

import java.util.LinkedList;

/**
 * List of HabitatUnitOrder; methods here cast every element to that type.
 */
public class HabitatUnitOrderList extends MissionListBase {
    public HabitatUnitOrderList() {
    }

    /**
     * Gets a list of stalled orders
     */

    public HabitatUnitOrderList getStalledOrders() {
        HabitatUnitOrderList stalledOrders = new HabitatUnitOrderList();
        // If this order is behind schedule, add it to the list.
        for (HabitatUnitOrder order : (Iterable<HabitatUnitOrder>) (Iterable<?>) this) {
            if (order.isBehindSchedule()) {
                stalledOrders.add(order);
            }
        }

        return stalledOrders;
    }

    /**
     * Returns the total of all order amounts
     */
    public int getTotalAmount() {
        int total = 0;

        for (HabitatUnitOrder order : (Iterable<HabitatUnitOrder>) (Iterable<?>) this) {
            total += order.getAmount();
        }

        return total;
    }

    /**
     * @return a list of the orders that are currently accelerated.
     */
    public HabitatUnitOrderList getActiveOrders() {
        HabitatUnitOrderList activeOrderList = new HabitatUnitOrderList();
        for (HabitatUnitOrder order : (Iterable<HabitatUnitOrder>) (Iterable<?>) this) {
            if (order.isAccelerated()) {
                activeOrderList.add(order);
            }
        }
        return activeOrderList;
    }

    /**
     * Fills the array with each order's getOrderId value, in list order.
     */
    public String[] getUnitNames() {
        LinkedList unitNameList = new LinkedList();
        for (HabitatUnitOrder order : (Iterable<HabitatUnitOrder>) (Iterable<?>) this) {
            unitNameList.add(order.getOrderId());
        }
        return (String[]) unitNameList.toArray(new String[0]);
    }

    public HabitatUnitOrderList(int capacity) {
        super(capacity);
    }

    /** The order at that position of the list; see get. */
    public HabitatOrder getAt(int index) {
        return get(index);
    }
}
