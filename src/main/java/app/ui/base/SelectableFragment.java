/*
 * Base fragment for list screens whose items can be selected. Each list change from the presenter
 * is turned into sections by the overridable createCells or createCellsAt and handed to
 * contentHelper. The fragment then records whether the selection set is non-empty and refreshes
 * the empty state. Picking a row, when canSelect allows it, marks a selection and passes the item
 * to the presenter's onDataLoaded. While a selection exists, isStandalone dismisses through the
 * presenter and returns true instead of deferring to the base class.
 */
package app.ui.base;

import app.callback2.ResultCallback;
import app.section.Section;
import app.view.lifecycle.ViewHost;

import java.util.Set;

import ui.callbacks.ItemListView;

public abstract class SelectableFragment<L, O, P extends ViewHost, V extends ItemListView>
    extends BaseFragment<P, V> implements ItemListView<L> {
  private boolean hasSelection;

  protected boolean isSelectionMade() {
    return this.hasSelection;
  }

  protected boolean canSelect() {
    return true;
  }

  @Override
  public void onItemsChanged(final Object list, final Set selectedItems) {
    // The listener given to the builders lets the cells report picked items back to onSelect.
    this.contentHelper.setSections(this.createCells(list, selectedItems, item -> this.onSelect(item)));
    this.hasSelection = !selectedItems.isEmpty();
    this.showEmptyState();
  }

  @Override
  public void onItemsUpdated(final Object list, final Set selectedItems, final int offset) {
    this.hasSelection = !selectedItems.isEmpty();
    this.contentHelper.setSections(
        this.createCellsAt(list, selectedItems, item -> this.onSelect(item), offset));
    this.showEmptyState();
  }

  private void onSelect(final Object item) {
    if (this.canSelect()) {
      this.hasSelection = true;
      ((ViewHost) this.presenter).onDataLoaded(item);
      this.showEmptyState();
    }
  }

  @Override
  public boolean isStandalone() {
    // With a selection, the dismiss is handled here and true is returned, so the superclass is not
    // asked.
    if (this.presenter != null && this.hasSelection) {
      ((ViewHost) this.presenter).dismiss();
      return true;
    }
    return super.isStandalone();
  }

  /**
   * The default builders return no sections; subclasses override them to produce cells.
   */
  protected Section[] createCells(final Object list, final Set selectedItems, final ResultCallback listener) {
    return new Section[0];
  }

  protected Section[] createCellsAt(final Object list, final Set selectedItems, final ResultCallback listener, final int position) {
    return new Section[0];
  }
}
