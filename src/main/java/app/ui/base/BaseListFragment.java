package app.ui.base;

import android.view.Menu;
import android.view.MenuItem;

import app.callback2.ResultCallback;
import app.section.Section;
import app.view.lifecycle.ViewHost;

import ui.callbacks.ItemListView;

import java.util.List;
import java.util.Set;

/**
 * Base for list screens whose items can be selected. A menu item is shown while an item
 * is selected.
 */
public abstract class BaseListFragment<L extends List, O, P extends ViewHost, V extends ItemListView> extends BaseMvpFragment<P, V> implements ItemListView<L> {
    /**
     * Reflects whether the last item update had a non-empty selection; onItemSelected() also sets
     * it.
     */
    private boolean selectionActive;

    private boolean handleMenuItem(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Only the item with getMenuItemId() is handled; returning false leaves other items to
        // other handlers.
        if (id == getMenuItemId()) {
            ((ViewHost) presenter).refreshState();
            return true;
        }

        return false;
    }

    private void updateMenuItem(Menu menu) {
        MenuItem item = menu.findItem(getMenuItemId());
        if (item != null) {
            // The selection menu item is visible only while a selection is active.
            item.setVisible(isSelectionActive());
        }
    }

    protected void onItemSelected(Object item) {
        // Ignored when updates are not allowed or there is no presenter yet.
        if (isUpdateAllowed()) {
            if (presenter != null) {
                selectionActive = true;
                ((ViewHost) presenter).onDataLoaded(item);
                showEmptyState();
            }
        }
    }

    @Override
    public void onItemsChanged(L items, Set selected) {
        // The flag is updated only after the sections are built, so createSelectionActions() still
        // sees the previous state. onItemsUpdated() updates it first. selected must not be null.
        Section[] selectionActions = createSelectionActions(items, selected, this::onItemSelected);
        contentHelper.setSections(selectionActions);
        selectionActive = !selected.isEmpty();
    }

    @Override
    public void onItemsUpdated(L items, Set selected, int itemPosition) {
        selectionActive = !selected.isEmpty();
        Section[] selectionActions = createSelectionActionsAt(items, selected, this::onItemSelected, itemPosition);
        contentHelper.setSections(selectionActions);
    }

    /**
     * Dismisses the current selection if there is one.
     */
    @Override
    public boolean hasCustomMenu() {
        // Returns true only when it dismissed a selection, and otherwise defers to super.
        if (selectionActive && presenter != null) {
            ((ViewHost) presenter).dismiss();
            return true;
        }
        return super.hasCustomMenu();
    }

    protected abstract int getMenuTitleId();

    protected Section[] createSelectionActions(List items, Set selected, final ResultCallback callback) {
        return new Section[0];
    }

    protected Section[] createSelectionActionsAt(List items, Set selected, final ResultCallback callback, int position) {
        return new Section[0];
    }

    protected abstract int getMenuItemId();

    /**
     * The status of the selection.
     *
     * @return {@code true} if the current items report a selection.
     */
    protected boolean isSelectionActive() {
        return selectionActive;
    }

    /**
     * Defines if a selection of an item from the list is possible.
     *
     * @return {@code true} if a selection of an item is possible. {@code false} otherwise.
     */
    protected boolean isUpdateAllowed() {
        return true;
    }

    @Override
    public MenuConfig createMenuAction() {
        // One menu action handles both clicks on the selection item and its visibility.
        return new MenuConfig(getMenuTitleId(),
                item -> handleMenuItem(item),
                menu -> updateMenuItem(menu)
        );
    }
}
