package app.priterix;

import mvp.MvpView;

public interface PriteRixView extends MvpView {

    void onStart();

    void onStop();

    /**
     * Sets the view state.
     * @param enabled the view state
     * @param showLoading to show up necessary loading interaction
     */
    void setState(boolean enabled, boolean showLoading);
}
