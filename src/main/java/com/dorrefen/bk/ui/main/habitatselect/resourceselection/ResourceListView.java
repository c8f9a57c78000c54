package com.dorrefen.bk.ui.main.habitatselect.resourceselection;

import java.util.Map;

import mvp.MvpView;

/**
 * List view of resources, with loading, refresh and empty states.
 */
public interface ResourceListView extends MvpView {
    void setRefreshing(boolean refreshing);

    void hideLoading();

    void showLoading();

    /**
     * The map is untyped, so its keys and values are not checked here.
     */
    void setResourceMap(Map resourceMap);

    void showEmptyState();
}
