/*
 * Keeps a list of habitat objects sorted by ascending order. Every single add goes through a
 * binary-search insert. Adding at an index and bulk adding always throw.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.habitat.HabitatObject;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.Collection;

public class UpgradeableModelObjectList<T extends HabitatObject> extends ModelObjectList {
    public UpgradeableModelObjectList(int initialCapacity) {
        super(initialCapacity);
    }

    public UpgradeableModelObjectList() {
    }

    /**
     * The ArrayList copy constructor keeps the collection's order without sorting, so the input
     * must already be sorted by order for later inserts to place items correctly.
     */
    public UpgradeableModelObjectList(Collection c) {
        super(c);
    }

    /**
     * Inserts an upgradeable model object sorted by its order into the list.
     */
    public boolean insertSorted(T object) {
        // Binary search for the insert position.
        int firstIndex = 0;
        int lastIndex = this.size() - 1;
        int middleIndex = (firstIndex + lastIndex) / 2;
        boolean performed = false;

        while (firstIndex <= lastIndex) {
            if (((HabitatObject) this.get(middleIndex)).order < object.order) {
                firstIndex = middleIndex + 1;
            } else {
                if (((HabitatObject) this.get(middleIndex)).order == object.order) {
                    // An equal order is inserted at the index of the equal item found, ahead of
                    // it; super.add is used because this class's add(int, Object) throws.
                    super.add(middleIndex, object);
                    return true;
                } else {
                    lastIndex = middleIndex - 1;
                }
            }
            middleIndex = (firstIndex + lastIndex) / 2;
        }
        // The loop only exits once firstIndex passes lastIndex, so this branch always runs and the
        // method always returns true.
        if (firstIndex > lastIndex) {
            super.add(firstIndex, object);
            performed = true;
        }
        return performed;
    }

    public void insertAt(int index, T object) {
        throw new DumbDeveloperException("adding at index is not possible please only use the add method");
    }

    @Override
    public void add(int index, Object object) {
        insertAt(index, (T) object);
    }

    @Override
    public boolean add(Object object) {
        // A plain add keeps the list sorted, because it inserts by order rather than appending.
        return insertSorted((T) object);
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new DumbDeveloperException("adding multiple items at a time is not possible please only use the add method");
    }
}
