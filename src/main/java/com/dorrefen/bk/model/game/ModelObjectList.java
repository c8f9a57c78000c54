/*
 * A list of primary-keyed objects with linear lookup by primary key or identifier. clear is
 * blocked, so a list can never be emptied in place and callers must build a new one.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.habitat.PrimaryKeyedObject;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ModelObjectList<T extends PrimaryKeyedObject> extends ArrayList<T> {

  public ModelObjectList(int initialCapacity) {
    super(initialCapacity);
  }

  public ModelObjectList() {
  }

  public ModelObjectList(Collection<? extends T> c) {
    super(c);
  }

  /**
   * Scans from the start and returns the first match, or null if no item has that key.
   */
  public T findByPrimaryKey(int primaryKey) {
    T object = null;
    for (T item : this) {
      if (item.primaryKey == primaryKey) {
        object = item;
        break;
      }
    }
    return object;
  }

  /**
   * A null identifier returns null without scanning; otherwise the first item whose identifier
   * compares equal is returned.
   */
  public T findByIdentifier(String identifier) {
    T object = null;
    if (identifier != null) {
      for (T item : this) {
        if (identifier.compareTo(item.identifier) == 0) {
          object = item;
          break;
        }
      }
    }
    return object;
  }

  /*
   * (non-Javadoc)
   * @see java.util.ArrayList#clear()
   */
  @Override
  public void clear() {
    // Always throws, for every subclass.
    throw new DumbDeveloperException(this.getClass().getCanonicalName()
        + " cannot be cleared, create a new list! Don't be dumb!");
  }
}
