/*
 * LinkedList that keeps at most capacity elements, 100 by default, by dropping from the front.
 * Single additions trim after inserting, while bulk additions that would exceed capacity throw
 * IndexOutOfBoundsException instead. The overridden mutators are synchronized; inherited reads and
 * iteration are not.
 */
package com.dorrefen.bk.service.chat;

import java.util.Collection;
import java.util.LinkedList;

public class LimitedLinkedList<E> extends LinkedList<E> {

    private int capacity = 100;

    public LimitedLinkedList() {
        super();
    }

    /**
     * Creates a new {@link LimitedLinkedList}.
     * 
     * @param capacity the maximum number of elements to keep
     */
    public LimitedLinkedList(int capacity) {
        super();
        this.capacity = capacity;
    }

    /**
     * Changes the list's capacity.
     * 
     * @param capacity the maximum number of elements to keep
     */
    public synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        trimToCapacity();
    }

    @Override
    public synchronized boolean add(E object) {
        // Routed through addLast so plain add trims too.
        addLast(object);
        return true;
    }

    @Override
    public synchronized void addFirst(E object) {
        if (size() >= capacity) {
            trimToCapacity();
            removeFirst();

            super.addFirst(object);
        } else {
            super.addFirst(object);
        }

    }

    @Override
    public synchronized void addLast(E object) {
        super.addLast(object);
        // With capacity 3 holding [a, b, c], adding d makes the size 4 and trimming removes a.
        if (size() >= capacity) {
            trimToCapacity();
        }
    }

    @Override
    public synchronized void add(int location, E object) {
        // Only positions below capacity are accepted; an insert at index 0 into a full list is
        // itself removed by the trim that follows.
        if (location >= capacity) {
            throw new IndexOutOfBoundsException(String.format("LimitedLinkedList can only keep %d elements", capacity));
        }
        super.add(location, object);
        trimToCapacity();
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends E> c) {
        // Checks the combined size first: 90 held plus 20 new with capacity 100 throws and adds
        // nothing.
        if (c.size() + this.size() > capacity) {
            throw new IndexOutOfBoundsException(String.format("LimitedLinkedList can only keep %d elements", capacity));
        }
        return super.addAll(index, c);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends E> c) {
        if (c.size() + this.size() > capacity) {
            throw new IndexOutOfBoundsException(String.format("LimitedLinkedList can only keep %d elements", capacity));
        }
        return super.addAll(c);
    }

    /**
     * Removes from the head, which is the oldest end when items are appended.
     */
    private void trimToCapacity() {
        while (size() > capacity) {
            removeFirst();
        }
    }
}
