/*
 * An ordered list of BaseDiscussion items, each identified by getName, that rejects duplicate ids
 * on add. It wraps the List passed to its constructor rather than a copy. Lookups, removal and
 * sort work on snapshots, while toList and iterable hand out copies. filter and groupBy build new
 * collections from the items in order.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public class SystemMessageList {
    private final List messages;

    public SystemMessageList() {
        this(new LinkedList());
    }

    /**
     * Each add scans the whole list for the id. A second item with the same name throws instead of
     * replacing the first.
     */
    public void add(BaseDiscussion item) {
        if (this.findById(item.getName()) != null) {
            throw new DumbDeveloperException("Adding a message that is already present. In the old times we'd update it. Now we need to see what we should do. Since updating it is not wanted behaviour");
        } else {
            this.messages.add(item);
        }
    }

    /**
     * Goes through add, so if the source holds duplicate names that the predicate keeps, filtering
     * throws.
     */
    public SystemMessageList filter(Function1 predicate) {
        SystemMessageList filteredMessages = new SystemMessageList();
        Iterator iterator = this.messages.iterator();

        while (iterator.hasNext()) {
            BaseDiscussion message = (BaseDiscussion) iterator.next();
            if ((Boolean) predicate.invoke(message)) {
                filteredMessages.add(message);
            }
        }

        return filteredMessages;
    }

    /**
     * Iterates over a copy, so removing from the backing list cannot break the iteration. Only the
     * first item with that id is removed.
     */
    public void removeById(String id) {
        Iterator<BaseDiscussion> iterator = (new ArrayList(this.messages)).iterator();

        while (iterator.hasNext()) {
            BaseDiscussion message = iterator.next();
            if (message.getName().equals(id)) {
                this.messages.remove(message);
                break;
            }
        }
    }

    /**
     * Sorts a copy and refills the same backing list, so anyone sharing that list sees the new
     * order.
     */
    public void sort(Comparator comparator) {
        List list = new ArrayList(this.messages);
        Collections.sort(list, comparator);
        this.messages.clear();
        this.messages.addAll(list);
    }

    /**
     * Keeps the given list without copying it. Every change made by this class is visible to other
     * holders of that list.
     */
    public SystemMessageList(List messages) {
        this.messages = messages;
    }

    /**
     * Null items never match. An item whose getName is null causes a NullPointerException here.
     */
    private static boolean hasId(String id, BaseDiscussion message) {
        return message != null && message.getName().equals(id);
    }

    /**
     * Returns the first item whose name equals the id, or null when none matches.
     */
    public BaseDiscussion findById(String id) {
        ArrayList list = new ArrayList(this.messages);
        return (BaseDiscussion) ArrayUtils.firstMatch(list, message -> hasId(id, (BaseDiscussion) message));
    }

    public BaseDiscussion getAt(int index) {
        return (BaseDiscussion) this.messages.get(index);
    }

    public Map associateBy(Function1 selector) {
        return CollectionsKt.associateBy(this.messages, selector);
    }

    public boolean isEmpty() {
        return this.messages.isEmpty();
    }

    public int size() {
        return this.messages.size();
    }

    public List toList() {
        return new LinkedList(this.messages);
    }
    /** The items, typed as the caller reads them (a list holds one kind of message). */
    public <T> Iterable<T> iterable() {
        // The cast is unchecked. A wrong element type only fails when the caller reads the element
        // as that type.
        return (Iterable<T>) new ArrayList(this.messages);
    }

    /** The items grouped by key, each group in list order. */
    public <T, K> Map<K, List<T>> groupBy(java.util.function.Function<T, K> keySelector) {
        // A LinkedHashMap keeps the keys in the order they are first seen. For example, items
        // a(key 1), b(key 2) and c(key 1) give {1: [a, c], 2: [b]}.
        final Map<K, List<T>> groups = new java.util.LinkedHashMap<>();
        for (T item : this.<T>iterable()) {
            groups.computeIfAbsent(keySelector.apply(item), key -> new ArrayList<>()).add(item);
        }
        return groups;
    }
}
