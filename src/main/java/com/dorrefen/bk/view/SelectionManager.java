/*
 * Splits one shared total among resource cells. slots maps each resource key (a cell's saved
 * value) to an AmountState holding its allocated step size, its cap and its current limit. cells
 * maps the same keys to the cell showing that resource. After a cell reports a value, applyWidth
 * stores it, reports it to the listener, and lowers every other slot's limit to what the total
 * still allows. distribute and distributeTo hand the unallocated remainder to the first three
 * slots at most. setListener must be called before any value change or total drop reaches the
 * listener.
 */
package com.dorrefen.bk.view;

import android.util.SparseArray;

import app.callback2.FormattedText;

import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

import java.util.HashSet;

public class SelectionManager {

  private final SparseArray cells = new SparseArray();
  private final SparseArray slots = new SparseArray();
  private FormattedText listener;
  /**
   * The shared amount; the allocated part is the sum of every slot's step size.
   */
  private int total = 0;
  /** Set by setEditable; null until then, so cells keep their own enabled state. */
  private Boolean editable;

  public SelectionManager() {
    cells.clear();
    slots.clear();
  }

  private int getAllocated() {
    int allocated = 0;
    for (int i = 0; i < slots.size(); i++) {
      allocated += ((ResourceCell.AmountState) slots.valueAt(i)).getStepSize();
    }
    return allocated;
  }

  /**
   * Stores the new amount on the cell's own slot, then recomputes each other slot's limit with
   * clampWidth. Example: total 100, A at 30, B at 20; A moves to 50, so allocated is 70 and B's
   * limit becomes min(B's cap, 20 + 30) = 50, which is pushed to B's cell as its upper range.
   */
  private void applyWidth(ResourceCell cell, int width) {
    if (cell == null) {
      return;
    }
    int lockedIndex = cell.getSavedValue();
    ResourceCell.AmountState lockedState = ((ResourceCell.AmountState) slots.get(lockedIndex));
    // A cell without a slot still triggers the limit refresh for the others.
    if (lockedState != null) {
      lockedState.setStepSize(width);
      listener.accept(lockedIndex, width);
    }
    int allocated = getAllocated();
    for (int i = 0; i < slots.size(); i++) {
      int key = slots.keyAt(i);
      ResourceCell.AmountState slot = (ResourceCell.AmountState) slots.get(key);
      if (key != lockedIndex) {
        slot.setLastSynced(clampWidth(slot, allocated));
        ResourceCell partnerCell = (ResourceCell) cells.get(key);
        if (partnerCell != null) {
          partnerCell.setRangeWithStep(partnerCell.getMinValue(), slot.getLastSynced(), slot.getScale());
        }
      }
    }
  }

  /**
   * Pushes a slot's step size and range onto the cell showing it. Returns null if no cell shows
   * that key, and applyWidth then does nothing.
   */
  private ResourceCell bindCell(ResourceCell.AmountState state, int key) {
    ResourceCell cell = (ResourceCell) cells.get(key);
    if (cell != null) {
      cell.setValue(state.getStepSize());
      cell.setRange(state.getMax(), state.getLastSynced());
    }
    return cell;
  }

  public void addCell(ResourceCell cell) {
    int key = cell.getSavedValue();
    // A recycled cell leaves the entry of the resource it showed before, so no other slot's limit reaches it.
    int previous = cells.indexOfValue(cell);
    if (previous >= 0) {
      cells.removeAt(previous);
    }
    cells.put(key, cell);
    // null means setEditable was never called, so the cell keeps its own state.
    if (editable != null) {
      cell.setEnabled(editable);
    }
    ResourceCell.AmountState slot = (ResourceCell.AmountState) slots.get(key, null);
    if (slot != null) {
      // A known resource keeps its stored amount: the cap is refreshed from the cell and the
      // slot's state overwrites the cell's values. A new resource gets a slot built from the cell.
      slot.setValue(cell.getUpperLimit());
      bindCell(slot, key);
    } else {
      registerSlot(cell);
    }
    cell.setValueListenerWithDelay(i -> onCellResized(cell, (Integer) i));
  }

  /**
   * Turns edit mode on or off: every registered cell is enabled or disabled, and cells added later
   * take the same state.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    for (int i = 0; i < cells.size(); i++) {
      ((ResourceCell) cells.valueAt(i)).setEnabled(editable);
    }
  }

  private int clampWidth(ResourceCell.AmountState slot, int allocated) {
    // The limit is the slot's own amount plus the unallocated rest, capped by its value. Example:
    // cap 80, own 10, total 100, allocated 60 gives min(80, 50) = 50.
    return Math.min(slot.getValue(), slot.getStepSize() + (total - allocated));
  }

  public void distribute(boolean allIn) {
    // Only the first three slots in key order take part.
    int toDistribute = slots.size() < 3 ? slots.size() : 3;
    if (toDistribute == 0) {
      return;
    }
    // allIn splits the remainder evenly, e.g. 100 over three slots gives 33 each. Otherwise each
    // slot in turn is offered the whole remainder, and the limit each earlier applyWidth sets
    // keeps the later slots from overshooting.
    int distributeEvenly = (total - getAllocated()) / (allIn ? toDistribute : 1);

    if (distributeEvenly > 0) {
      int smallestScale = 0;
      for (int i = 0; i < toDistribute; i++) {
        int id = slots.keyAt(i);
        ResourceCell.AmountState state = (ResourceCell.AmountState) slots.get(id);
        int newStepSize = state.getStepSize() + ResourceCell.alignDown(distributeEvenly, state.getScale());
        int capSize = ResourceCell.alignDown(state.getLastSynced(), state.getScale());
        // The new amount is capped by the slot's current limit.
        newStepSize = Math.min(newStepSize, capSize);
        state.setStepSize(newStepSize);
        applyWidth(bindCell(state, id), newStepSize);
        if (smallestScale == 0 || smallestScale > state.getScale()) {
          smallestScale = state.getScale();
        }
      }
      // try again if possible
      if (allIn && (total - smallestScale) >= getAllocated()) {
        distribute(false);
      }
    }
  }

  public void distributeTo(boolean allIn, HashSet toDistribute) {
    // This local shadows the field; this.total below is the shared amount. The even split divides
    // by the slot count, not by the size of the set.
    int total = slots.size() < 3 ? slots.size() : 3;
    if (total == 0) {
      return;
    }
    int distributeEvenly = (this.total - getAllocated()) / (allIn ? total : 1);

    if (distributeEvenly > 0) {
      int smallestScale = 0;
      for (int i = 0; i < total; i++) {
        int id = slots.keyAt(i);
        if (toDistribute.contains(id)) {
          ResourceCell.AmountState state = ((ResourceCell.AmountState) slots.get(id));
          int newStepSize = state.getStepSize() + ResourceCell.alignDown(distributeEvenly, state.getScale());
          int capSize = ResourceCell.alignDown(state.getLastSynced(), state.getScale());
          newStepSize = Math.min(newStepSize, capSize);
          state.setStepSize(newStepSize);
          applyWidth(bindCell(state, id), newStepSize);
          if (smallestScale == 0 || smallestScale > state.getScale()) {
            smallestScale = state.getScale();
          }
        }
      }
      // try again if possible
      if (allIn && (this.total - smallestScale) >= getAllocated()) {
        distributeTo(false, toDistribute);
      }
    }
  }

  public void setTotal(int total) {
    this.total = total;
    int allocated = getAllocated();
    // If the new total is below what is already allocated, every slot is reset to 0 and told to
    // the listener, and its limit becomes the total. Otherwise the limits are recomputed against
    // the new cap. Cells are not rebound here.
    boolean semiReset = total < allocated;
    for (int i = 0; i < slots.size(); i++) {
      int key = slots.keyAt(i);
      ResourceCell.AmountState slot = (ResourceCell.AmountState) slots.get(key);
      slot.setValue(total);
      slot.setLastSynced(semiReset ? slot.getValue() : clampWidth(slot, allocated));
      if (semiReset) {
        slot.setStepSize(0);
        listener.accept(key, slot.getStepSize());
      }
    }
  }

  private void onCellResized(ResourceCell cell, Integer value) {
    applyWidth(cell, value);
  }

  private void registerSlot(ResourceCell cell) {
    slots.put(
        cell.getSavedValue(),
        new ResourceCell.AmountState(
            cell.getUpperLimit(), cell.getMinValue(), cell.getMaxValue(), cell.getValue(), cell.getStepSize()));
  }

  public void setListener(FormattedText listener) {
    this.listener = listener;
  }
}
