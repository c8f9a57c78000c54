/*
 * Detail list view for one region building that refreshes, reports building errors, shows
 * region-building data and dialogs, and receives request feedback. It supplies a building's
 * upgrade rows, shows an upgrade summary with a scope flag and a cost multiplier, and toggles the
 * upgrade action per FAB state.
 */
package com.dorrefen.bk.ui.game.alliance.regions.buildings.detail;

import app.model.collections.GameModel;

import mvp.BuildingErrorListener;
import mvp.DialogView;
import mvp.RefreshView;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.RegionBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.RegionBuilding;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.RegionBuildingRequests;
import com.dorrefen.bk.ui.main.FabStateHolder;

import java.util.List;

import alliance.RegionBuildingDisplay;

public interface BuildingDetailListView extends RefreshView, BuildingErrorListener, RegionBuildingDisplay, DialogView, RegionBuildingRequests.FeedbackListener {

    /**
     * The list comes back raw, which is why the warning is suppressed; callers get no element type
     * from this contract.
     */
    @SuppressWarnings("rawtypes")
    List getUpgradeList(RegionBuilding building, GameModel m);

    void showUpgradeSummary(RegionBuilding building, RegionBuildingUpgradeList upgradeList, HabitatBuilding upgradeBuilding, boolean isHabitatScoped, int costMultiplier);

    void setUpgradeEnabled(FabStateHolder.FabState state, boolean enabled);

    HabitatBuilding createUpgradeModel(RegionBuilding prevBuilding, RegionBuilding nextBuilding, HabitatResourceMap resourcesRequired, GameModel m, RegionBuildingUpgradeList u);

    void refresh();
}
