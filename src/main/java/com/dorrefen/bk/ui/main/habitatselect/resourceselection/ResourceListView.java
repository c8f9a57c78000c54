package com.dorrefen.bk.ui.main.habitatselect.resourceselection;

import java.util.Map;

import com.dorrefen.bk.model.server.GameResource;

import mvp.MvpView;

/**
 * List view of resources: the presenter hides (clears), sets the resource map, then shows it.
 */
public interface ResourceListView extends MvpView {
    void hideLoading();

    void showLoading();

    void setResourceMap(Map<GameResource, Boolean> resourceMap);

    void showEmptyState();

    /**
     * Closes the screen; changed tells whether the selection differs from the opening one.
     */
    void finishSelection(boolean changed);
}
