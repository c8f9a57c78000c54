/*
 * Wraps an ArrayList of model objects behind lookup, add, toggle, bulk refresh and sort
 * operations, and exposes it for iteration and to IAddAbleList callers. The add, toggle and
 * addObject paths go through addObject, so a subclass that overrides addObject, as the sorted
 * lists do, decides where single items land. insertAt, addAllObjects and addAllFrom write to the
 * backing list directly. Lookups scan linearly and yield null when nothing matches.
 */
package app.model.collections;

import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import galvodex.external.IAddAbleList;

public abstract class AbstractModelList<T extends AbstractModelObject> implements Iterable<T>, IAddAbleList {
    private final List<T> items;

    public AbstractModelList(int size) {
        this.items = new ArrayList<>(size);
    }

    public void updateAll() {
        Iterator listIterator = this.items.listIterator();
        while (listIterator.hasNext()) {
            ((AbstractModelObject) listIterator.next()).update();
        }
    }

    public void reloadAll() {
        Iterator listIterator = this.items.listIterator();
        while (listIterator.hasNext()) {
            ((AbstractModelObject) listIterator.next()).reload();
        }
    }

    /**
     * Removal matches by equals through List.remove(Object). Adding goes through addObject, so
     * sorted subclasses insert in order.
     */
    public void toggle(T abstractModelObject) {
        if (containsObject(abstractModelObject)) {
            this.items.remove(abstractModelObject);
        } else {
            addObject(abstractModelObject);
        }
    }

    public AbstractModelList() {
        this.items = new ArrayList<>();
    }

    public AbstractModelList(List initialContents) {
        this.items = new ArrayList<>(initialContents);
    }

    /**
     * Both sides are lowercased with Locale.US, so matching ignores case the same way whatever the
     * device locale is. Here, compareTo returning 0 means the lowercased strings are equal.
     */
    private static boolean identifierEquals(final String identifier, AbstractModelObject abstractModelObject) {
        return identifier.toLowerCase(Locale.US).compareTo(abstractModelObject.identifier.toLowerCase(Locale.US)) == 0;
    }

    private static boolean idEquals(int id, AbstractModelObject abstractModelObject) {
        return abstractModelObject.getId() == id;
    }

    /**
     * Routes IAddAbleList callers through addObject, so subclass insertion rules also apply to
     * this path.
     */
    @Override
    public void add(Object item) {
        addObject((T) item);
    }

    public void clear() {
        this.items.clear();
    }

    protected void insertAt(int position, T abstractModelObject) {
        this.items.add(position, abstractModelObject);
    }

    public void addObject(T abstractModelObject) {
        this.items.add(abstractModelObject);
    }

    /**
     * Appends straight to the backing list without calling addObject, so subclass overrides such
     * as sorted insertion are not applied. addAllFrom behaves the same way.
     */
    public void addAllObjects(List collection) {
        this.items.addAll(collection);
    }

    public void addAllFrom(AbstractModelList<? extends T> abstractModelList) {
        this.items.addAll(abstractModelList.items);
    }

    public boolean containsObject(AbstractModelObject abstractModelObject) {
        return this.items.contains(abstractModelObject);
    }

    /**
     * A null identifier returns null before any comparison is made. Otherwise the lookup delegates
     * to ArrayUtils.firstMatch with the case-insensitive comparison.
     */
    public T findByIdentifier(final String identifier) {
        if (identifier == null) {
            return null;
        }
        return (T) ArrayUtils.firstMatch(this.items,
                item -> AbstractModelList.identifierEquals(identifier, (AbstractModelObject) item));
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return this.items.iterator();
    }

    public T findById(final int id) {
        return (T) ArrayUtils.firstMatch(this.items,
                item -> AbstractModelList.idEquals(id, (AbstractModelObject) item));
    }

    public T getAt(int index) {
        return this.items.get(index);
    }

    public int size() {
        return this.items.size();
    }

    /**
     * Collections.sort is stable, so elements the comparator reports as equal keep their relative
     * order.
     */
    public void sort(Comparator comparator) {
        Collections.sort(this.items, comparator);
    }
}
