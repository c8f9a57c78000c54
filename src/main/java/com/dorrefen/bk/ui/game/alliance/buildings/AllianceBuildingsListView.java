/*
 * View contract that shows the active player's alliance buildings with the alliance upgrade list,
 * joining the background, dialog and base view contracts.
 */
package com.dorrefen.bk.ui.game.alliance.buildings;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

import mvp.DialogView;

public interface AllianceBuildingsListView extends BackgroundView, DialogView, AllianceBuildingsBaseView {
    void showBuildings(Player2 activePlayer, List allianceBuildings, AllianceBuildingUpgradeList allianceUpgradeList);
}
