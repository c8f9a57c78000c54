/*
 * Keeps FabContent holders keyed by their slot number and forwards changes for a given slot to its
 * holder. A call for a slot with no registered holder does nothing. register replaces any holder
 * in the same slot and disposes the old one. disposeAll disposes every holder and empties the map.
 */
package app.ui.base;

import androidx.annotation.DrawableRes;

import app.callback2.Action;

import java.util.HashMap;
import java.util.Map;

public class FabRegistry {
  private final Map<Integer, FabContent> holders = new HashMap<>();

  void disposeAll() {
    for (FabContent fab : this.holders.values()) {
      fab.dispose();
    }
    this.holders.clear();
  }

  public void setFabDescription(int id, CharSequence description) {
    final FabContent fab = this.holders.get(id);
    // A null description is skipped, so passing null keeps the existing content description.
    if (fab != null && description != null) {
      fab.setDescription(description);
    }
  }

  void setFabCallback(int id, Action callback) {
    final FabContent fab = this.holders.get(id);
    if (fab != null) {
      fab.setCallback(callback);
    }
  }

  void setFabIcon(int id, @DrawableRes int icon) {
    final FabContent fab = this.holders.get(id);
    if (fab != null) {
      fab.setIcon(icon);
    }
  }

  public void setFabTinted(int id, boolean tinted) {
    final FabContent fab = this.holders.get(id);
    if (fab != null) {
      fab.setTinted(tinted);
    }
  }

  public void setFabEnabled(int id, boolean enabled) {
    final FabContent fab = this.holders.get(id);
    if (fab != null) {
      fab.setEnabled(enabled);
    }
  }

  public void setFabVisible(int id, boolean visible) {
    final FabContent fab = this.holders.get(id);
    if (fab != null) {
      fab.setVisible(visible);
    }
  }

  public void register(FabContent holder) {
    // If a second holder is registered for slot 2, the first is disposed. Registering the same
    // instance again keeps it alive.
    final FabContent previous = this.holders.put(holder.getSlot(), holder);
    if (previous != null && previous != holder) {
      previous.dispose();
    }
  }

  /**
   * Returns the live map, not a copy. SectionAdapter.refreshFabs copies the values before sorting
   * them.
   */
  Map<Integer, FabContent> getHolders() {
    return this.holders;
  }
}
