/*
 * Bounded queue that keeps at most maxSize elements with the newest at the head. add pushes to the
 * front and, when full, drops the tail. Other queue calls forward to the ArrayDeque, so peek and
 * poll see the newest element.
 */
package com.dorrefen.bk.util.collections;

import app.errors.Preconditions;

import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Queue;

public final class EvictingDeque<E> extends com.google.common.collect.ForwardingQueue implements Serializable {
  private final Deque<E> mDelegate;
  private final int mMaxSize;

  private static final long serialVersionUID = 0L;

  private EvictingDeque(int maxSize) {
    Preconditions.checkArgument(maxSize >= 0, "maxSize (%s) must >= 0", maxSize);
    this.mDelegate = new ArrayDeque<>(maxSize);
    this.mMaxSize = maxSize;
  }

  @Override
  public boolean add(Object element) {
    Preconditions.requireNonNull(element);
    // A size of zero accepts each element and stores none.
    if (this.mMaxSize == 0) {
      return true;
    }
    if (this.mDelegate != null) {
      if (size() == this.mMaxSize) {
        this.mDelegate.removeLast();
      }
      this.mDelegate.addFirst((E) element);
    }
    return true;
  }

  @Override
  public boolean addAll(Collection collection) {
    int size = collection.size();
    // When the input has at least maxSize elements, the deque is cleared and only the last maxSize
    // are added, each through add, so the final one ends up at the head.
    if (size >= this.mMaxSize) {
      clear();
      return Iterables.addAll(this, Iterables.skip(collection, size - this.mMaxSize));
    }
    return standardAddAll(collection);
  }

  public static EvictingDeque create(int maxSize) {
    return new EvictingDeque<>(maxSize);
  }

  @Override
  public boolean contains(Object o) {
    return delegate().contains(Preconditions.requireNonNull(o));
  }

  @Override
  protected Queue delegate() {
    return this.mDelegate;
  }

  @Override
  public boolean offer(Object o) {
    return add(o);
  }

  @Override
  public boolean remove(Object o) {
    return delegate().remove(Preconditions.requireNonNull(o));
  }
}
