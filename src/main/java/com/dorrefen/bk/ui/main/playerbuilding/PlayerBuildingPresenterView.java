package com.dorrefen.bk.ui.main.playerbuilding;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingPresenter;

import java.util.List;
import java.util.Map;

/**
 * Presenter contract with two extra display calls for a selected building ID and a building list.
 */
public interface PlayerBuildingPresenterView extends PlayerBuildingPresenter{
    void showBuildingId(int id);

    void showBuildings(List buildings, Map player, int id);
}
