package com.dorrefen.bk.model.habitat;

import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Generic class used for orders like unit orders
 * 
 * @param <T>
 * The Type of Order with which the list will work
 */
public class OrderList <T extends Order> extends ArrayList<T> {

	/**
	 * Creates an empty list with the default initial capacity of ArrayList.
	 */
	public OrderList() {
        super();
    }

    public OrderList(int capacity) {
        super(capacity);
    }

    /**
     * Routed through addOrder so a null order is logged on every insert path. The null is still
     * inserted.
     */
    @Override
    public void add(int index, T order) {
        addOrder(index, order);
    }

    /**
     * Routed through addOrder for the same null logging; always returns true, as ArrayList.add
     * does.
     */
    @Override
    public boolean add(T order) {
        return addOrder(order);
    }

    /**
     * Adds an order, logging when the order to be added is null
     */
    public boolean addOrder(T order) {
        // A null order is logged with a stack trace but still added. Readers of the list must
        // therefore skip null entries.
        if (order == null) {
            Logger.d(OrderList.class.getName(), "Abstract Order object is null", new NullPointerException("Abstract Order object is null"));
        }
		return super.add(order);
    }

    /**
     * Adds an order at the specified position(index), logging when the order is null
     */
    public void addOrder(int index, T order) {
        if (order == null) {
            Logger.d(OrderList.class.getName(), "Abstract Order object is null", new NullPointerException("Abstract Order object is null"));
        }
        super.add(index, order);
    }

    /**
     * Null entries are skipped. When several orders share the id, the first in list order wins.
     * Returns null if none match.
     */
    public T getOrderById(int orderId) {
        for (T order : this) {
            if (order != null && order.getPrimaryKey() == orderId) return order;
        }
        return null;
    }

    /**
     * Sorts the Orders by FinishAt
     */
    public void sortOrders() {

        // Null orders and orders without a finish time are placed last, in their original order.
        // Any other exception is logged and treated as equal (0); the sort then continues.
        Collections.sort(this, new Comparator<Order>() {
            @Override
            public int compare(Order orderOne, Order orderTwo) {
                int result = 0;
                boolean oneMissing = orderOne == null || orderOne.getFinishAt() == null;
                boolean twoMissing = orderTwo == null || orderTwo.getFinishAt() == null;
                if (oneMissing || twoMissing) {
                    return oneMissing == twoMissing ? 0 : (oneMissing ? 1 : -1);
                }
                try {
                    result = orderOne.getFinishAt().compareTo(orderTwo.getFinishAt());
                } catch (Exception e) {
                    Logger.logException(OrderList.this.getClass().getName(), e.getMessage(), e);
                }
                return result;
            }
        });
    }

    /**
     * Return the last order.
     * 
     * @return the last order
     */
    public T getLast() {
    	// Returns null for an empty list instead of throwing.
    	if(isEmpty()) {
    		return null;
    	} else {
    		return  get(size() - 1);
    	}
    }

    /**
     * Counts active orders only; null entries are ignored.
     */
    public int countPending() {
        int count = 0;
        for (T order : this) {
            if (order != null && order.isActive()) {
                count++;
            }
        }

        return count;
    }

}
