package com.dorrefen.bk.ui.game.alliance.buildings;

import app.callback2.Action;

import app.model.collections.GameResourceList;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.AllianceBuilding;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.ui.main.FabStateHolder;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

import mvp.BuildingErrorListener;

/**
 * View of the alliance building detail screen. The presenter clears it, adds the building's
 * sections in screen order, ends with showInfoPills, and then sets the upgrade button.
 */
public interface CastleRequestService extends CastleBaseView, BuildingErrorListener, alliance.report.NewsFeedView {
    void clearSections();

    void showNameAndStatus(AllianceBuilding building, HabitatBuilding habitatBuilding);

    void showImageAndLevel(AllianceBuilding building);

    void showDonationGoals(GameResourceList resources, int[] donationGoalIds);

    /**
     * The two dates are the end of the next cycle calculation window and the next cycle time.
     */
    void showDescription(Player2 player, BkDeviceDate windowEndTime, BkDeviceDate nextCycleTime);

    void showActions(AllianceBuilding building, HabitatBuilding habitatBuilding, boolean webStyle);

    void showCosts(AllianceBuildingUpgradeList upgrades, boolean webStyle);

    void showDonations(List<AllianceReport> reports);

    /**
     * Ends a rebuild: the sections added since clearSections are shown.
     */
    void showInfoPills();

    void setFabState(FabStateHolder.FabState fabState);

    void showSnackbarResId(int resId);

    /**
     * The action that opens the deposits screen; isAbleToDepositResources tells whether the
     * treasury can still take deposits.
     */
    Action createReminderCallback(boolean isAbleToDepositResources);
}
