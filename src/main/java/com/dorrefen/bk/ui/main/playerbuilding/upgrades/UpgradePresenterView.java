/*
 * Contract for the upgrades screen: it requests upgrades or builds and shows details drawn from
 * the player, habitat and building list. It also takes the player, region, alliance and hero
 * upgrade lists.
 */
package com.dorrefen.bk.ui.main.playerbuilding.upgrades;

import app.callback2.Action;

import mvp.DialogView;

import com.dorrefen.bk.model.HeroUpgradeList;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.PlayerBuildingUpgrade;
import com.dorrefen.bk.model.PlayerBuildingUpgradeList;
import com.dorrefen.bk.model.RegionBuildingUpgradeList;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedRequests;

import java.util.List;

public interface UpgradePresenterView extends
        BackgroundView,
        DialogView, PlayerBuildingDetailedRequests.ContainerBuilderView {

    /**
     * Uses the same value, index, flag and Action shape as PlayerBuildingPresenter's request
     * methods.
     */
    void requestUpgrade(PlayerBuildingUpgrade upgrade, int value, int index, boolean flag,
                        Action action);

    void requestBuild(PlayerBuildingUpgrade upgrade, int value, int index, boolean key, Action yes);

    /**
     * serverTime is a raw List, so the compiler checks nothing about its elements; every other
     * argument is a typed model object.
     */
    void showUpgradeDetails(Player2 currentPlayer, List serverTime, OwnedHabitat habitat,
                            BuildingList list, PlayerBuildingUpgradeList upgrades,
                            RegionBuildingUpgradeList regionList,
                            AllianceBuildingUpgradeList alliance,
                            HeroUpgradeList heroList);
}
