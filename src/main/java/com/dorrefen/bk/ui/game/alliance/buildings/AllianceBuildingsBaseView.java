/*
 * Base view contract that adds tab selection to the castle and region building display contracts.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import alliance.RegionBuildingDisplay;

public interface AllianceBuildingsBaseView extends CastleBaseView, RegionBuildingDisplay {
    void selectTab(int tab);
}
