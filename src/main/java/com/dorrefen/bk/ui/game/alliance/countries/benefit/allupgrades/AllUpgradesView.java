/*
 * Screen contract for showing benefit upgrades together, joining the dialog, castle base, list
 * screen, building-error and region-building display roles. It builds its HabitatBuilding models
 * from a benefit, its parent, a resource map, the game and the upgrade list.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit.allupgrades;

import alliance.RegionBuildingDisplay;
import mvp.BuildingErrorListener;
import mvp.DialogView;

import app.model.collections.GameModel;

import com.dorrefen.bk.model.CountryBenefitUpgradeList;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.Benefit;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import com.dorrefen.bk.view.BkValuesView;

import java.util.List;

import kotlin.Pair;

import screens.ListScreen;

public interface AllUpgradesView extends DialogView, CastleBaseView, ListScreen, BuildingErrorListener, RegionBuildingDisplay {
    HabitatBuilding createBenefitModel(Benefit item, Benefit aParent, HabitatResourceMap benefits, GameModel game, CountryBenefitUpgradeList upgrades);

    /**
     * Each pair couples a HabitatBuilding with its effect values; the active player is passed
     * alongside the shared upgrade list.
     */
    void showAllUpgrades(List<Pair<HabitatBuilding, List<BkValuesView.ValueItem>>> benefits, CountryBenefitUpgradeList upgrades, Player2 activePlayer);
}
