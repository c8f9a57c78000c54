/*
 * Lifecycle-bound view that draws the map regions from default values, preferences and the
 * session, given an int array of regions and the selected region. It takes a sorter to use when a
 * region is selected.
 */
package com.dorrefen.bk.ui.game.alliance.regions.map;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

public interface RegionsMapView extends ViewLifecycle, ActionCallbackBase {

    void showMapRegions(DefaultValues values, PreferenceStore preferenceStore, Session session, int[] regions, int selectedRegion);

    /**
     * The sorter type is taken raw, hence the suppressed warning.
     */
    @SuppressWarnings("rawtypes")
    void setOnRegionSelected(RegionsList.Sorter sorter);
}
