/*
 * View contract that shows one owned habitat's buildings with its production and resource maps for
 * a given resource id, and shows building counts separately.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import android.util.SparseIntArray;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;

import java.util.List;

public interface HabitatBuildingsView extends MvpView, DialogView {
    void showHabitatBuildings(OwnedHabitat habitat, HabitatResourceMap habitatProduction, HabitatResourceMap resources, int resourceId, List habitatBuildings);

    void showBuildingCounts(android.util.SparseIntArray counts);
}
