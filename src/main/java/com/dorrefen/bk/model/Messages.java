package com.dorrefen.bk.model;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of messages, kept unique by id.
 */
public class Messages<T extends AbstractMessage> extends CopyOnWriteArrayList<T> {

    @Override
    public boolean add(T item) {
        return addMessage(item);
    }

    /**
     * Adds the message, or merges it into an already contained message with the same id.
     */
    public boolean addMessage(T item) {
        // The lookup and the add are separate steps, so two threads adding the same new id at once
        // can both insert it despite the copy-on-write list.
        T result = findById(item.getId());
        if (result == null) {
            super.add(item);
        } else {
            result.merge(item);
        }
        // Always true, even on a merge, so callers cannot use the result to tell whether the list
        // grew.
        return true;
    }

    public void sortByDate() {
        Comparator<AbstractMessage> c = new Comparator<AbstractMessage>() {

            @Override
            public int compare(AbstractMessage lhs, AbstractMessage rhs) {
                return compareByDate(lhs, rhs);
            }

            // newest first
            public int compareByDate(AbstractMessage m1, AbstractMessage m2) {
                BkDeviceDate d1 = m1.getLastEntryDate();
                BkDeviceDate d2 = m2.getLastEntryDate();
                // The arguments are swapped so that later dates sort first. Neither date may be
                // null.
                return d2.compareTo(d1);
            }

        };
        // Sorting happens on a copy because a copy-on-write list does not support sorting in place
        // through its iterator. Between clear and addAll, other readers briefly see an empty list.
        ArrayList<T> copy = new ArrayList<T>(this);
        Collections.sort(copy, (Comparator<? super T>) c);
        clear();
        addAll(copy);
    }

    /**
     * Find the message with the given id.
     *
     * @return Message or null if not found.
     */
    public T findById(String id) {
        T result = null;
        for (T message : this) {
            if (message.getId().equals(id)) {
                result = message;
                break;
            }
        }
        return result;
    }

    /**
     * Remove a message by id. Nothing happens if no message with the given ID could be found.
     */
    public void removeById(String id) {

        for (final Iterator<T> iterator = this.iterator(); iterator.hasNext(); ) {
            final T message = iterator.next();
            if (message.getId().equals(id)) {
                // Removal goes through remove(Object) rather than the iterator, which
                // copy-on-write iterators do not support. Only the first match is removed.
                remove(message);
                break;
            }
        }
    }

    public String toIdString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        // Produces e.g. "(3,7,12)"; an empty list gives "()".
        for (int i = 0, z = size(); i < z; i++) {
            AbstractMessage message = get(i);
            if (i == size() - 1) {
                sb.append(message.getId());
            } else {
                sb.append(message.getId()).append(',');
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public int countUnread() {
        int sum = 0;
        for (AbstractMessage m : this) {
            sum += (m.isUnread() ? 1 : 0);
        }
        return sum;
    }

    public Messages<T> filterByIds(int[] ids) {
        Messages<T> result = new Messages<T>();
        for (T m : this) {
            // Every id must be numeric text, or parseInt throws NumberFormatException.
            int id = Integer.parseInt(m.getId());
            if (ArrayUtils.contains(ids, id)) {
                result.addMessage(m);
            }
        }
        return result;
    }

}
