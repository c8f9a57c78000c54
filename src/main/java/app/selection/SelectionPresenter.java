/*
 * Holds a selection over a list of items and sends the ordered list and the selected set to the
 * attached view after each change. initialize must run first: until createItems returns a
 * non-empty list and createSelection returns a set, every update is skipped, and setItemSelected
 * and setAllSelected leave a null set untouched.
 */
package app.selection;

import mvp.MvpView;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectionPresenter implements ViewLifecycle {
    protected SelectionListView view;
    protected Set selectedItems;

    private List allItems;
    private boolean reversed = false;

    private void notifyView() {
        // Sends only when items exist, a selection exists and a view is attached.
        if (!ArrayUtils.isEmpty(allItems) && selectedItems != null && view != null) {
            // A copy is reversed so allItems keeps its order, and toggling twice restores the
            // original order.
            List items = new ArrayList<>(allItems);
            if (reversed) {
                Collections.reverse(items);
            }
            // The set itself is passed, not a copy, so the view sees any later change to it.
            this.view.updateSelection(items, selectedItems);
        }
    }

    public void setItemSelected(Object item, boolean isSelected) {
        if (selectedItems != null && isSelected) {
            selectedItems.add(item);
        } else if (selectedItems != null) {
            selectedItems.remove(item);
        }

        notifyView();
    }

    public void setAllSelected(boolean isSelected) {
        if (selectedItems != null && isSelected && allItems != null) {
            // Select-all replaces the set with a new one instead of changing it, so anyone holding
            // the previous set keeps the old state.
            selectedItems = new HashSet<>(allItems);
        } else if (selectedItems != null) {
            // This branch also runs when isSelected is true but allItems is null, and then it
            // clears the selection.
            selectedItems = new HashSet<>();
        }

        notifyView();
    }

    protected abstract List createItems();

    protected abstract Set createSelection();

    @Override
    public void onDestroyView() {
        // Clearing the view stops notifyView from sending anything until setView is called again.
        this.view = null;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((SelectionListView) view);
    }

    protected void initialize() {
        allItems = createItems();
        selectedItems = createSelection();
        notifyView();
    }

    public void toggleSortOrder() {
        reversed = !reversed;

        notifyView();
    }

    public void setView(SelectionListView view) {
        this.view = view;
    }
}
