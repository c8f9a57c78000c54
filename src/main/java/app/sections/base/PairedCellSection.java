/*
 * Shows each non-null CellData as two adapter rows: a ToolbarCell label at the even position and a
 * MainCell at the odd position after it. Integer division maps positions to entries, so position 5
 * is the main cell of entry 2. Each entry carries an optional action, run when its row is
 * selected. The convenience constructor builds actions that pass each CellData's own index to one
 * ResultCallback. getRowCounts is called from the base constructor, before subclass constructors
 * run, so it must not depend on subclass fields.
 */
package app.sections.base;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import ui.cells.ToolbarCell;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that shows every entry as a label row followed by a main cell
 * with an optional action.
 */
public abstract class PairedCellSection extends Section {
  private final List<Entry> entries;

  /**
   * Constructor for {@code PairedCellSection}.
   *
   * @param callback callback that receives the index of the selected entry
   * @param data     list of data entries to be handled by this adapter
   */

  protected PairedCellSection(ResultCallback<Integer> callback, MainCell.CellData[] data) {
    // Delegates with one action per data slot, and null slots get a null action.
    this(buildCallbacks(callback, data), data);
  }

  private static Action[] buildCallbacks(ResultCallback<Integer> callback,
                                         MainCell.CellData[] data) {
    // The result array is parallel to data, so slot i always pairs with data[i].
    Action[] result = new Action[data.length];
    for (int i = 0; i < data.length; ++i) {
      MainCell.CellData d = data[i];
      if (d != null) {
        int id = d.getIndex();
        // id is captured per slot, so the callback receives the CellData's index, not the adapter
        // position.
        result[i] = () -> invokeCallback(callback, id);
      }
    }
    return result;
  }

  private void runEntry(int position) {
    Entry e = getEntry(position);
    if (e != null) e.run();
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    Entry entry = getEntry(position);
    if (entry != null) {
      // Even positions set the label title from entry.index, which holds this slot's getRowCounts
      // value. Odd positions bind the cell data.
      if (isLabelPosition(position)) {
        ToolbarCell title = (ToolbarCell) cell;
        title.setTitleRes(entry.index);
      } else {
        MainCell titleCell = (MainCell) cell;
        titleCell.bindData(entry.title);
        // Separator visibility follows the checked flag, which the constructor sets on every entry
        // except the last one added.
        titleCell.setContentVisible(Entry.isChecked(entry), true);
      }
    }
  }

  @Override
  public Object getItem(int position) {
    Entry entry = getEntry(position);
    return entry == null ? NO_HEADER
        : isLabelPosition(position) ? entry.index : entry.title;
  }

  @Override
  protected boolean isItemSelectable(int position) {
    Entry entry = getEntry(position);
    // Only main-cell rows whose entry has an action are selectable. Label rows never are.
    return !isLabelPosition(position) && entry != null && Entry.getCallback(entry) != null;
  }

  protected PairedCellSection(Action[] callbacks, MainCell.CellData[] data) {
    // Both the row counts and the callbacks must have at least data.length elements, or the loop
    // throws.
    int[] stats = getRowCounts();
    entries = new ArrayList<>();

    int length = data.length;

    for (int i = 0; i < length; ++i) {
      Entry e = createEntry(data[i], stats[i], callbacks[i]);
      if (e != null) {
        int count = entries.size();
        // Marking the previous entry when a new one arrives leaves only the last entry unchecked.
        // Three entries give checked, checked, unchecked.
        if (count > 0) Entry.setChecked(entries.get(count - 1), true);
        entries.add(e);
      }
    }

    setSelectionListener(position -> runEntry(position));
  }

  protected abstract int[] getRowCounts();

  private Entry createEntry(MainCell.CellData data, int count, Action callback) {
    return data != null ? new Entry(data, count, callback) : null;
  }

  private Entry getEntry(int position) {
    return entries.get(toEntryIndex(position));
  }

  private int toEntryIndex(int position) {
    // Positions 0 and 1 map to entry 0, and positions 2 and 3 map to entry 1.
    return position / 2;
  }

  private boolean isLabelPosition(int position) {
    return position % 2 == 0;
  }

  private static void invokeCallback(ResultCallback<Integer> callback, int id) {
    callback.onResult(id);
  }

  private static final class Entry {
    private boolean checked;
    final MainCell.CellData title;
    final int index;
    private final Action callback;

    public void run() {
      if (callback != null) callback.call();
    }

    private Entry(MainCell.CellData title, int index, Action callback) {
      this.title = title;
      this.index = index;
      this.callback = callback;
    }

    static Action getCallback(Entry target) { return target.callback; }

    static boolean isChecked(Entry target) { return target.checked; }

    static void setChecked(Entry target, boolean checked) { target.checked = checked; }
  }


  @Override
  public int itemCount2() {
    int result = 0;
    for (Entry e : entries) {
      // Null entries are never added, so this is twice the entry count.
      result += e != null ? 2 : 0;
    }
    return result;
  }

  @Override
  public Class cellClass(int position) {
    return isLabelPosition(position) ? ToolbarCell.class : MainCell.class;
  }
}
