package app.sections.base;

import android.content.Context;

import app.section.ItemProvider;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * Simple adapter that doesn't handle a header and supports just MainCell
 */
public abstract class ListSection extends Section {

  private final ItemProvider dataSource;

  public ListSection(ItemProvider datasource) {
    this.dataSource = datasource;
  }

  @Override
  public final void bindCell(ICell cell, int position, Context context) {
    // The provider decides the item and the row count, and every row is a MainCell.
    Object item = dataSource.get(position);
    MainCell data = (MainCell) cell;
    // The last row hides its bottom separator.
    data.setContentVisible(position < itemCount2() - 1, true);
    bindMainCell(data, item, context, position);
  }

  @Override
  public Object getItem(int position) {
    return dataSource.get(position);
  }

  @Override
  public final int itemCount2() {
    return dataSource.size();
  }

  protected abstract void bindMainCell(MainCell cell, Object item, Context context, int position);

  protected Object getDataItem(int position) {
    return dataSource.get(position);
  }

  @Override
  public final Class cellClass(int position) {
    return MainCell.class;
  }
}
