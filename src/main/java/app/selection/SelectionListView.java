/*
 * Receives the items, already in display order, along with the current selected set.
 */
package app.selection;

import mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface SelectionListView extends MvpView {
    void updateSelection(List items, Set selected);
}
