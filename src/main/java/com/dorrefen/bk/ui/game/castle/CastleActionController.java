package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.AllianceBuilding;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.RegionBuilding;

import dialog.DialogArgs;

import ui.goldpopup.GoldPopUp;

import ui.callbacks.UpgradeDialogView;

/**
 * Actions that the castle screens can trigger.
 */
public interface CastleActionController extends UpgradeDialogView {

    /**
     * Calls that take both onSuccess and onError report failures to the caller; calls with only
     * onSuccess give no failure signal through this contract.
     */
    void upgradeNamedBuilding(int worldId, int habitatId, String buildingName, Action onSuccess, Action onError);

    void demolishBuilding(int worldId, int habitatId, Action onSuccess, Action onError);

    /**
     * Only onSuccess is taken here, so a failed cancel is not reported back through this call.
     */
    void cancelUpgrade(int worldId, int habitatId, Action onSuccess);

    void repairBuilding(int worldId, int habitatId, Action onSuccess, Action onError);

    void researchKnowledge(Knowledge knowledge, int worldId, int habitatId, Action onSuccess);

    void startMission(OwnedHabitat ownedHabitat, Mission mission, int worldId, int habitatId, Action onSuccess);

    /**
     * Takes ResultCallback rather than Action, so the server response value reaches the caller.
     * The two gold buttons are passed through for the gold pop-up.
     */
    void sendUnits(DialogArgs dialogArgs, int habitatId, GoldPopUp.ActionButton goldActionButton, GoldPopUp.ActionButton goldSecondaryActionButton, ResultCallback onSuccess);

    void upgradeBuilding(AbstractUpgradableBuildingModelObject buildingModelObject, int worldId, int habitatId, Action onSuccess, Action onError);

    void buildBuilding(Building building, int worldId, int habitatId, Action onSuccess);

    void cancelResearch(Knowledge knowledge, int worldId, int habitatId, Action onSuccess);

    void deleteBuilding(Building building, int worldId, int habitatId, Action onSuccess, Action onError);

    void collectProduction(int worldId, int habitatId, Action onSuccess, Action onError);

    void pauseBuilding(int worldId, int habitatId, Action onSuccess, Action onError);

    void cancelBuildOrder(int worldId, int habitatId, Action onSuccess);

    void speedUpBuilding(int worldId, int habitatId, Action onSuccess, Action onError);

    void unlockFeature(int worldId, int habitatId, Action onSuccess, Action onError);

    void dismissUnit(int worldId, int habitatId, Action onSuccess);

    void recruitUnits(OwnedHabitat ownedHabitat, MissionRecord missionRecord, int worldId, int habitatId, Action onSuccess);

    /**
     * Takes no callback; it only notifies the controller that the habitat with this id is gone.
     */
    void onHabitatRemoved(int habitatId);

    void trainUnits(OwnedHabitat ownedHabitat, MissionList missionList, int worldId, int habitatId, Action onSuccess);

    void sendSpy(String targetName, int worldId, int habitatId, Action onSuccess);

    /**
     * Unlike trainUnits, this takes no worldId, only the habitat id.
     */
    void startTraining(OwnedHabitat ownedHabitat, MissionList missionList, int habitatId, Action onSuccess);

    void reinforce(int worldId, int habitatId, Action onSuccess, Action onError);

    void cancelTraining(int worldId, int habitatId, Action onSuccess);

    void claimReward(int worldId, int habitatId, Action onSuccess, Action onError);

    void claimBonus(int worldId, int habitatId, Action onSuccess, Action onError);

    void acceptInvite(int worldId, int habitatId, Action onSuccess, Action onError);

    void rejectInvite(int worldId, int habitatId, Action onSuccess, Action onError);

    void buildRegionBuilding(RegionBuilding regionBuilding, int worldId, int habitatId, Action onSuccess, Action onError);

    void cancelRegionBuild(int worldId, int habitatId, Action onSuccess);

    /**
     * The id is the destination habitat, not the source one.
     */
    void moveUnits(HabitatUnitOrder habitatUnitOrder, int worldId, int targetHabitatId, Action onSuccess);

    void transferResources(int worldId, int targetHabitatId, Action onSuccess, Action onError);

    void returnUnits(HabitatUnitOrder habitatUnitOrder, int worldId, int habitatId, Action onSuccess);

    void buildAllianceBuilding(AllianceBuilding allianceBuilding, int worldId, int habitatId, Action onSuccess, Action onError);

    void donateResources(int worldId, int habitatId, Action onSuccess, Action onError);

    void cancelDonation(int worldId, int habitatId, Action onSuccess);

    /**
     * Same shape as sendUnits: dialog arguments, two gold buttons and a ResultCallback that
     * receives the response. The id here is the target habitat.
     */
    void attackPlayer(DialogArgs dialogArgs, int targetHabitatId, GoldPopUp.ActionButton goldActionButton, GoldPopUp.ActionButton goldSecondaryActionButton, ResultCallback onSuccess);
}
