package ui.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import app.support.MenuIds;
import app.ui.util.ViewUtils;

/**
 * A main cell that shows value views (an icon with an amount, such as a resource, a unit or a date)
 * under its texts: a wrapping row of values, or a grid of them, then an optional footer row, and an
 * optional action view at the end.
 */
public class ResourceCell extends MainCell {

  private ViewGroup textContainer;
  private FlowLayout valuesRow;
  private LinearLayout valuesGrid;
  private FlowLayout footerRow;
  private ViewGroup actionContainer;

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    View view = super.createView(inflater, container);
    Context context = view.getContext();
    textContainer = (ViewGroup) ViewUtils.findChildView(view, MenuIds.cellTextContainer);
    valuesRow = new FlowLayout(context);
    valuesGrid = new LinearLayout(context);
    valuesGrid.setOrientation(LinearLayout.VERTICAL);
    footerRow = new FlowLayout(context);
    actionContainer = new LinearLayout(context);
    return view;
  }

  @Override
  public void reset() {
    super.reset();
    clearValues();
    setCompact(false);
  }

  private void clearValues() {
    valuesRow.removeAllViews();
    valuesGrid.removeAllViews();
    footerRow.removeAllViews();
    actionContainer.removeAllViews();
    // reset() of the main cell empties the text container, which also detaches these rows
    detach(valuesRow);
    detach(valuesGrid);
    detach(footerRow);
    detach(actionContainer);
  }

  private static void detach(View view) {
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
  }

  private void show(ViewGroup row) {
    if (row.getParent() == null) {
      textContainer.addView(row);
    }
  }

  /**
   * Adds one value view to the row of values; the row wraps when it is full.
   */
  public void addValue(View value) {
    if (value != null) {
      show(valuesRow);
      valuesRow.addView(value);
    }
  }

  public void addValueView(View value) {
    addValue(value);
  }

  public void addValuesView(View value) {
    addValue(value);
  }

  public void addItem(View value) {
    addValue(value);
  }

  public void addView(View value) {
    addValue(value);
  }

  /**
   * Adds each of the value views to the row of values; null entries are skipped.
   */
  public void setValues(BkValuesView... values) {
    for (BkValuesView value : values) {
      addValue(value);
    }
  }

  /**
   * Lays the value views out in a grid of the given number of columns of equal width; null
   * entries leave their place empty.
   */
  public void setValues(Context context, BkValuesView[] values, int columns) {
    show(valuesGrid);
    LinearLayout row = null;
    for (int i = 0; i < values.length; i++) {
      if (i % columns == 0) {
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        valuesGrid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      View cellView = values[i] != null ? values[i] : new View(context);
      detach(cellView);
      row.addView(cellView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
  }

  public void setHabitatValues(BkValuesView[] values) {
    setValues(values);
  }

  public void setPermissionValues(BkValuesView[] values) {
    setValues(values);
  }

  /**
   * Adds a value view to the footer row, under all other values.
   */
  public void addFooterValue(View value) {
    if (value != null) {
      show(footerRow);
      footerRow.addView(value);
    }
  }

  /**
   * Shows the view at the end of the cell, in place of an earlier one.
   */
  public void setActionView(View action) {
    actionContainer.removeAllViews();
    if (action != null) {
      show(actionContainer);
      actionContainer.addView(action);
    }
  }

  public void setButton(View button) {
    setActionView(button);
  }

  /**
   * Removes every value that an earlier binding of this cell added.
   */
  public void setCleared(boolean cleared) {
    if (cleared) {
      clearValues();
    }
  }

  /**
   * A compact cell shows its values without the inner spacing.
   */
  public void setCompact(boolean compact) {
    int padding = compact ? 0 : innerSpacing;
    valuesRow.setPadding(0, padding, 0, padding);
    valuesGrid.setPadding(0, padding, 0, padding);
  }

  // The divider under the cell is its frame; see setContentVisible().

  public void setDividers(boolean visible, boolean additionalPadding) {
    setContentVisible(visible, additionalPadding);
  }

  public void setSeparators(boolean visible, boolean additionalPadding) {
    setContentVisible(visible, additionalPadding);
  }

  public void setSeparatorVisible(boolean visible, boolean additionalPadding) {
    setContentVisible(visible, additionalPadding);
  }

  public void setSeparatorVisible(boolean visible) {
    setContentVisible(visible, true);
  }
}
