package com.dorrefen.bk.ui.game.alliance.buildings;

import app.callback2.Action;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

/**
 * View of the screen that lists every level of one alliance building with its costs.
 */
public interface CastleModel extends BackgroundView, CastleBaseView {
    void showBuildings(Player2 player, List<HabitatBuilding> buildingDataContainerList, AllianceBuildingUpgradeList allianceBuildingUpgrades);

    /**
     * The action that opens the deposits screen; enableSpeedUp tells whether the treasury can
     * still take deposits.
     */
    Action getDepositAction(boolean enableSpeedUp);

    void showMessage(int messageId);

    void onError(Throwable throwable);
}
