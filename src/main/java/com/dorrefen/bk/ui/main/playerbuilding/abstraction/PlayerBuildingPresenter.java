/*
 * View contract for the player building screen, combining MVP view and dialog behaviour with the
 * container builder view. The request methods each take an integer value, an index, a boolean and
 * an Action. Further methods handle building selection and dialogs, lifecycle, section display and
 * the screen's result.
 */
package com.dorrefen.bk.ui.main.playerbuilding.abstraction;

import app.callback2.Action;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.PlayerBuildingUpgrade;
import com.dorrefen.bk.model.PlayerBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.GlobalBuilding;
import com.dorrefen.bk.ui.main.FabStateHolder;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedRequests;

public interface PlayerBuildingPresenter extends
        MvpView,
        DialogView, PlayerBuildingDetailedRequests.ContainerBuilderView {

    /**
     * requestUpgrade and requestBuild use the same parameter shape as in UpgradePresenterView;
     * requestDowngrade takes no upgrade object.
     */
    void requestUpgrade(PlayerBuildingUpgrade build,
                        int value, int index, boolean flag, Action action);

    void requestDowngrade(int value, int index, boolean flag,
                          Action next);

    void selectBuilding(int buildingId);

    /**
     * Takes both the global definition and the habitat's own building record.
     */
    void showBuildingDialog(GlobalBuilding global, HabitatBuilding building);

    void requestBuild(PlayerBuildingUpgrade upgrade, int value, int index, boolean key, Action yes);

    /**
     * Receives the current FabStateHolder.FabState.
     */
    void setListener(FabStateHolder.FabState currentState);

    void showDetailsFor(HabitatBuilding end, int subject);

    void onStart();

    void onStop2();

    void showRequestStatus(OwnedHabitat candidate, String key, int value);

    void handleResult(PlayerBuildingUpgradeList rollBack);

    /**
     * Hands the sections collected since the last onStop2 to the list.
     */
    void showSections();

    /**
     * Sets the screen's result (whether the current habitat changed); true when it was set.
     */
    boolean finishWithHabitatResult();
}
