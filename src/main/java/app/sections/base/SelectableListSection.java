package app.sections.base;

import android.content.Context;

import app.callback2.ResultCallback;

import app.section.CellHolder;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

/**
 * An adapter for elements that can be selected. If there is no selected item,
 * it can forward a click to another listener.
 */
public abstract class SelectableListSection extends Section {
  private final List items;
  private final Set selectedItems;

  public SelectableListSection(List items,
                               Set selectedItems,
                               ResultCallback<Object> unselectedClickListener,
                               ResultCallback<Object> selectedClickListener
  ) {
    this.items = items;
    this.selectedItems = selectedItems;

    OnItemSelectedListener noop = i -> noOp(i);
    OnItemSelectedListener fallback = noop;
    OnItemSelectedListener selectionListener = noop;
    // Listeners depend on whether the list and the selection were empty when constructed; later
    // changes to either do not rewire them.
    if (items.isEmpty()) {
      // there are no items
      setFallback(fallback);
      setSelectionListener(selectionListener);
    } else {
      // there are items
      if (selectedItems.isEmpty()) {
        // there are no selected items
        if (selectedClickListener != null) {
          final OnItemSelectedListener fb = fallback;
          // The selected-click listener receives the item when the position is in range; otherwise
          // the previous fallback runs.
          fallback = i -> callItemOrFallback(selectedClickListener, fb, i);
        }
        setFallback(fallback);
        if (unselectedClickListener != null) {
          selectionListener = i -> callItemAt(unselectedClickListener, i);
        }
        setSelectionListener(selectionListener);
      } else {
        // there are selected items
        setFallback(noop);
        if (selectedClickListener != null) {
          selectionListener = i -> callSelectedItem(selectedClickListener, i);
        }
        setSelectionListener(selectionListener);
      }
    }
  }

  @Override
  public Object getItem(int position) {
    return Section.NO_HEADER;
  }

  private void callItemOrFallback(ResultCallback<Object> selectedClickListener,
                                  OnItemSelectedListener fallback,
                                  int position) {
    int pos = adjustedPosition(position);
    // Out-of-range positions go to the fallback rather than throwing.
    if (position >= 0 && pos >= 0 && pos < items.size()) {
      selectedClickListener.onResult(items.get(pos));
    } else {
      fallback.onItemSelected(position);
    }
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    int rawPosition = position;
    if (!items.isEmpty()) {
      Object item = items.get(position);
      // The separator flag is false only for the last row.
      bindItem(cell, item, selectedItems.contains(item), context, rawPosition < itemCount2() - 1);

      // Remove bottom border on last cell
      if (position == items.size() - 1 && cell instanceof BaseCell) {
        ((BaseCell) cell).setContentVisible(false, false);
      }
    }
  }

  @Override
  public void bindCell(CellHolder h, int position, Context context) {
    super.bindCell(h, position, context);
    if (itemSelectedListener != null) {
      // A long press runs the fallback listener for this position.
      h.bindLongClick(() -> this.invokeFallback(position));
    }
  }

  private void invokeFallback(int position) {
    itemSelectedListener.onItemSelected(position);
  }

  private static void noOp(int position) {
    // does nothing
  }

  private void callItemAt(ResultCallback<Object> listener, int position) {
    listener.onResult(items.get(position));
  }

  private void callSelectedItem(ResultCallback<Object> listener, int position) {
    listener.onResult(items.get(position));
  }

  private void setFallback(OnItemSelectedListener fallback) {
    this.itemSelectedListener = fallback;
  }

  @Override
  public int itemCount2() {
    return items.size();
  }

  /**
   * Binds the data to the cell view.
   *
   * @param cell     to set data into
   * @param data     to come from
   * @param selected true whether element is selected
   */
  protected abstract void bindItem(ICell cell, Object data, boolean selected, Context context, boolean hasSeparator);

  protected boolean hasNoSelection() {
    return selectedItems.isEmpty();
  }
}
