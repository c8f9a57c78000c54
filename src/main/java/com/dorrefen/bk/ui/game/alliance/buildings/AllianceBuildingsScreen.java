/*
 * Screen contract for alliance buildings. Its caller passes in the building list, alliance upgrade
 * state, per-building info, status, details and costs for the active habitat ids, times against
 * server time, the filter state and the loading state. It also takes on the news feed, MVP,
 * building error, region display, dialog and base view contracts, so one implementation answers
 * all of them.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import mvp.BuildingErrorListener;
import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.AllianceBuilding;
import com.dorrefen.bk.ui.main.FabStateHolder;
import com.dorrefen.common.model.BkDeviceDate;

import app.model.collections.GameResourceList;

import java.util.List;

import alliance.report.NewsFeedView;

import alliance.RegionBuildingDisplay;

public interface AllianceBuildingsScreen extends NewsFeedView, MvpView, BuildingErrorListener, RegionBuildingDisplay, DialogView, AllianceBuildingsBaseView {
    void showBuildingList(List allianceBuildings);

    void updateAllianceState(AllianceBuildingUpgradeList allianceUpgradeList, boolean showHabitatList);

    void showBuildingInfo(AllianceBuilding allianceBuilding, HabitatBuilding habitatBuilding);

    void showTimes(Player2 activePlayer, BkDeviceDate serverTime, BkDeviceDate buildingChangeDate);

    void showFilter(FabStateHolder.FabState filterStatus);

    void showLoading();

    void showBuildingStatus(AllianceBuilding allianceBuilding, HabitatBuilding habitatBuilding, boolean downgrading);

    void hideLoading();

    void showCosts(GameResourceList costsList, int[] activeHabitatIds);

    void showBuildingDetails(AllianceBuilding allianceBuilding);
}
