/*
 * Maps resource ids to Resource objects in a SparseArray. It has keyed access, index-based
 * iteration, and checks for fullness and stock. Some of these checks only look at the ids listed
 * in trackedResourceIds.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.Collection;
import java.util.HashSet;

public class HabitatResourceMap {
  /**
   * Keyed by resource id; values are Resource objects stored untyped and cast on every read.
   */
  private final SparseArray resources;

  /**
   * isTracked checks membership in this array, so changing it changes which resources
   * allRequiredFull and getRequiredResources consider.
   */
  public static final int[] trackedResourceIds = { 1, 2, 3 };

  public HabitatResourceMap() {
    resources = new SparseArray();
  }

  public HabitatResourceMap(int initialCapacity) {
    resources = new SparseArray(initialCapacity);
  }

  public Resource getResource(int key) {
    return (Resource) resources.get(key, null);
  }

  /**
   * The resource must be present, since the looked-up value is dereferenced without a null check.
   */
  public boolean hasAtLeast(int resId, int value) {
    return ((Resource) resources.get(resId)).getAmount() >= value;
  }

  public int getKeyAt(int index) {
    return resources.keyAt(index);
  }

  public void setResource(int resId, Resource resource) {
    resources.put(resId, resource);
  }

  public int size() {
    return resources.size();
  }

  public Resource getResourceAt(int index) {
    return (Resource) resources.valueAt(index);
  }

  /**
   * Like hasAtLeast, this needs the id to be present in the map.
   */
  public boolean isFull(int resId) {
    Resource resource = (Resource) resources.get(resId);
    return Resource.Level.FULL
        .equals(resource.getLevel());
  }

  public static boolean isTracked(int resId) {
    return ArrayUtils.contains(trackedResourceIds, resId);
  }

  /**
   * Only tracked ids that are actually in the map are checked, so an empty map or one with no
   * tracked ids returns true.
   */
  public boolean allRequiredFull() {
    for (int i = 0; i < resources.size(); i++) {
      int resId = resources.keyAt(i);
      if (isTracked(resId)
          && !isFull(resId)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Filters by each resource's own type rather than its map key. The HashSet drops resources that
   * compare equal.
   */
  public Collection getRequiredResources() {
    final Collection result = new HashSet();
    for (int i = 0; i < resources.size(); i++) {
      final Resource res = (Resource) resources.valueAt(i);
      if (isTracked(res.getType())) {
        result.add(res);
      }
    }
    return result;
  }

  /**
   * Returns false for an empty map. Otherwise it stops at the first resource with a positive
   * amount.
   */
  public boolean hasAnyStock() {
    for (int i = 0; i < resources.size(); i++) {
      final int resId = resources.keyAt(i);
      Resource resource = (Resource) resources.get(resId);
      if (resource.getAmount() > 0) {
        return true;
      }
    }
    return false;
  }
}
