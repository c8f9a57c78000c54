package ui.callbacks;

import java.util.Set;

import mvp.MvpView;

/**
 * A list screen whose presenter hands it the items and the selected ones.
 *
 * @param <L> the type of the item list
 */
public interface ItemListView<L> extends MvpView {

    void onItemsChanged(L items, Set selected);

    void onItemsUpdated(L items, Set selected, int itemPosition);
}
