package habitat.sort;

import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import io.reactivex.Observable;

import com.trello.rxlifecycle3.LifecycleProvider;

/**
 * Presenter that applies the sort, filter, unit and search choices made in HabitatSortFragment.
 */
public interface HabitatSortPresenter extends LifecycleAwarePresenter {
    void openDetails();

    /**
     * Set unit filter.
     * @param unitId unit ID
     */
    void onUnitSelected(int unitId);

    /**
     * Set sort filter.
     * @param sortType sort type
     * @param sort sort mode
     */
    void setSortFilter(int sortType, int sort);

    /**
     * Filter specific types of habitats.
     * @param filter habitat filter mode
     */
    void setHabitatFilter(int filter);

    /**
     * Bind the query text of the search view.
     * @param searchView the search view
     * @param queryTextListener the listener which implements the search functions
     */
    void bindSearch(Observable searchView, LifecycleProvider queryTextListener);
}
