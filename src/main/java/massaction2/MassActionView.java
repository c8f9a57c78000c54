package massaction2;

import mvp.MvpView;

/**
 * View of a mass-action screen: its tabs, the search field and the sort menu.
 */
public interface MassActionView extends MvpView {

    void setTabEnabled(int id, boolean state);

    void setSearchEnabled(boolean on);

    void setSortingMode(int sortMode);
}
