/*
 * Extends PlayerBuildingPresenter with calls that show a selected building id, or a list of drop
 * chances with the player's buildings.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingPresenter;
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter;
import com.dorrefen.bk.model.server.Building;

import java.util.List;
import java.util.Map;

public interface PlayerBuildingPresenterView extends PlayerBuildingPresenter{
    void showBuildingId(int id);

    /**
     * Takes the drop chances, the player's buildings keyed by string, and an id.
     */
    void showBuildings(List<AbstractPlayerBuildingDetailedPresenter.DropChance> buildings, Map<String, Building> player, int id);
}
