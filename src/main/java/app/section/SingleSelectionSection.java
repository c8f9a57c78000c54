/*
 * A radio list of main cells under a resource-id header, in which one entry is chosen. Choices are
 * reported through the ResultCallback as the entry's own index, not its row position. The section
 * keeps the selected value it was built with and does not change it on click, so moving the mark
 * takes a new section. Without a callback, no radios are shown and the rows are not clickable.
 */
package app.section;

import android.content.Context;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.List;

public final class SingleSelectionSection extends Section {

  private final int headerResId;
  private final List<MainCell.CellData> items;
  private final int itemCount;
  private final int selectedValue;
  private final ResultCallback callback;

  private SingleSelectionSection(final int headerResId, final List<MainCell.CellData> items, final int selectedValue, final ResultCallback callback) {
    this.headerResId = headerResId;
    this.items = items;
    // The size is read once here, so later changes to the list do not show up in itemCount2.
    this.itemCount = items.size();
    this.selectedValue = selectedValue;
    this.callback = callback;

    if (callback != null) {
      setSelectionListener(this::onItemSelected);
    }
  }

  @Override
  public void bindCell(final ICell cell, final int position, final Context context) {
    final MainCell.CellData data = items.get(position);
    MainCell mainCell = (MainCell) cell;
    mainCell.setContentVisible(false, false);
    mainCell.bindData(data);

    if (callback != null) {
      final int index = data.getIndex();
      // && binds before ||. A selectedValue of -1 marks the first row; otherwise the marked row is
      // the one whose index equals selectedValue. Example: indexes [3, 5] with selectedValue 5
      // marks the second row.
      boolean selected = selectedValue == -1 && position == 0 || index == selectedValue;
      mainCell.setRadio(selected, () -> onItemToggled(selected, index));
    }
  }

  public static SingleSelectionSection create(final int headerResId, final List<MainCell.CellData> items, final int selectedValue, final ResultCallback callback) {
    return ArrayUtils.isEmpty(items) ? null : new SingleSelectionSection(headerResId, items, selectedValue, callback);
  }

  private void onItemToggled(final boolean selected, final int index) {
    // Toggling the already-marked radio reports nothing, while tapping any other row's radio
    // reports its index.
    if (!selected) {
      callback.onResult(index);
    }
  }

  private void onItemSelected(final int position) {
    callback.onResult(items.get(position).getIndex());
  }

  @Override
  public Object getItem(final int position) {
    return NO_HEADER;
  }

  @Override
  protected int headerResId() {
    return headerResId;
  }

  @Override
  public int itemCount2() {
    return itemCount;
  }

  @Override
  public Class cellClass(final int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "SingleSelectionSection";
  }
}
