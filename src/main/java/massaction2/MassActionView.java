package massaction2;

import mvp.MvpView;

/**
 * View of a mass-action screen: its tabs, the search field and the sort menu.
 */
public interface MassActionView extends MvpView {

    void setTabEnabled(int id, boolean state);

    void setSearchEnabled(boolean on);

    void setSortingMode(int sortMode);

    /** Shows a failed load or request (a NetworkClientCommand carries the server's message). */
    void showError(Throwable error);

    /** A request is running: the list waits for its result. */
    void showProgress();
}
