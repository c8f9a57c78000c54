/*
 * Operations the highlighted-habitats screen calls on its presenter: setup, sorting, grouping,
 * list refresh and rebuild, and saving or clearing preferences. It adds view lifecycle and action
 * callbacks.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

import app.view.lifecycle.ViewLifecycle;
import app.callback2.ActionCallback;

interface HighlightedHabitatsPresenterContract extends ViewLifecycle, ActionCallback {
    void rebuildHabitatList();
    void toggleSortingOrder();
    int getGroupType();
    void setupData(Session session, Worlds worlds, DefaultValues defaultValues);
    void refreshHabitatList();
    void clearSelectedHabitats();
    void saveState();
    void setGroupType(int groupType);
}
