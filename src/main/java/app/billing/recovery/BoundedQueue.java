/*
 * Holds the most recently added objects, dropping the oldest once the count exceeds the capacity;
 * add delegates to addItem, and both append under the instance lock.
 */
package app.billing.recovery;

import java.util.Iterator;
import java.util.LinkedList;

public class BoundedQueue implements Iterable
{
    private final LinkedList<Object> items;
    private int capacity;

    public BoundedQueue(int capacity)
    {
        LinkedList<Object> list = new LinkedList<Object>();
        items = list;
        this.capacity = capacity;
    }

    private void trimToCapacity()
    {
        // With capacity 3, adding a fourth item makes size 4, so one removeFirst drops the oldest.
        while (size() > capacity)
        {
            items.removeFirst();
        }
    }

    public synchronized void addItem(Object item)
    {
        items.addLast(item);
        if ((size() >= capacity))
        {
            trimToCapacity();
        }
    }

    @Override
    public Iterator iterator()
    {
        return items.iterator();
    }

    public int size()
    {
        return items.size();
    }

    public synchronized boolean add(Object element)
    {
        addItem(element);
        return true;
    }
}
