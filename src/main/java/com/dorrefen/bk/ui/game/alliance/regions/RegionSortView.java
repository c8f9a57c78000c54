/*
 * Lifecycle-bound contract, also an ActionCallbackBase, for filtering regions by text and sorting
 * them by RegionsList.Sorter. showRegionDetails receives the session, default values, preference
 * store, a region id and a count.
 */
package com.dorrefen.bk.ui.game.alliance.regions;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

public interface RegionSortView extends ViewLifecycle, ActionCallbackBase {
    void showFilter(String text);

    void showSort(RegionsList.Sorter sorting);

    void showRegionDetails(Session session, DefaultValues defaultValues, PreferenceStore preferenceStore, int regionId, int count);
}
