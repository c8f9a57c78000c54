/*
 * Declares what the castle units screen must support on top of the base castle, refresh and dialog
 * contracts: showing unit sections with their resources and a server reference date, showing the
 * habitat and an overview, a progress indicator, updating the troop count at one position,
 * enabling buttons with or without animation, and listing missions in transit.
 */
package com.dorrefen.bk.ui.game.castle.units;

import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import mvp.DialogView;
import mvp.RefreshView;

import app.model.collections.GameResourceList;
import app.model.collections.UnitList;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

public interface CastleUnitsView extends CastleBaseView, RefreshView, DialogView {

    void showUnits(List sectionList, UnitList unitRegistry,
                   GameResourceList resourceRegistry, BkDeviceDate serverReferenceDate);

    void showHabitat(Player2 player, OwnedHabitat ownHabitat);

    void showOverview(OwnedHabitat ownHabitat, Player2 player,
                      List habitatList, UnitList unitRegistry,
                      GameResourceList gameResourceList, TransitList transitList);

    void showProgress();

    void hideProgress();

    void updateTroopCount(int position, int amount);

    void setButtonsEnabled(boolean enabled, boolean animate);

    void showTransitList(MissionList missions);

}
