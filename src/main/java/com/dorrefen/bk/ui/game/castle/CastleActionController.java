/*
 * Declares the dialogs that castle screens ask their host to show: resource and gold prompts,
 * confirmations for missions, unit orders and buildings, and speed-up payment choices. Most
 * methods take an available and a required amount plus Action callbacks for the buttons. The
 * caller decides what each button does, and the implementer only shows the dialog and wires the
 * callbacks. Three callback shapes recur: okAction with depositAction, goldDialogAction alone, and
 * goldDialogAction with depositAction. The two speed-up methods instead take a ResultCallback that
 * receives a GoldPopUp.ActionButton.
 */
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

    void setPendingCount(int count);

    /**
     * Shows a plain message, such as the feedback for an action that failed.
     */
    void showMessage(int messageResId);

    /**
     * A gold confirmation with a second button for the alternative action.
     */
    void showConfirmDialog(String title, String message, int goldAmount, Action positiveAction, Action secondAction);

    /**
     * The ok/deposit pair used here recurs in the other resource deposit prompts. Neither callback
     * is tied to gold, so the caller chooses what confirming and depositing do.
     */
    void showFoodDepositPrompt(int availableFood, int requiredFood, Action okAction, Action depositAction);

    /**
     * Gets only a gold callback, so the dialog offers no deposit alternative.
     */
    void showGoldUpgradePrompt(int availableGold, int requiredGold, Action goldDialogAction);

    /**
     * The only prompt that takes both a dictionary string and a deposit callback, next to the gold
     * callback.
     */
    void showGoldDepositRequired(int availableGold, int requiredGold, String dictionary, Action goldDialogAction, Action depositAction);

    void showTreasuryDepositPrompt(int availableGold, int requiredGold, Action okAction, Action depositAction);

    void showGoldReserveDepositPrompt(int availableReserve, int requiredReserve, Action okAction, Action depositAction);

    void showWoodDepositPrompt(int availableWood, int requiredWood, Action okAction, Action depositAction);

    void showStoneDepositPrompt(int availableStone, int requiredStone, Action okAction, Action depositAction);

    void showIronDepositPrompt(int availableIron, int requiredIron, Action okAction, Action depositAction);

    void showPopulationGoldPrompt(int availablePopulation, int requiredPopulation, Action goldDialogAction);

    /**
     * Names no resource in its signature. It takes the gold and deposit callbacks but no ok
     * callback.
     */
    void showDepositOrGoldPrompt(int available, int required, Action goldDialogAction, Action depositAction);

    void showMoraleDepositPrompt(int availableMood, int requiredMood, Action okAction, Action depositAction);

    void showHappinessGoldPrompt(int availableHappiness, int requiredHappiness, Action goldDialogAction);

    /**
     * Here the amounts are gold, while showKnowledgeGoldPrompt below passes amounts named for
     * knowledge.
     */
    void showKnowledgeResearchPrompt(Knowledge knowledge, int goldAvailable, int goldRequired, Action goldDialogAction);

    void showKnowledgeGoldPrompt(Knowledge knowledge, int availableKnowledge, int requiredKnowledge, Action goldDialogAction);

    void showRationDepositPrompt(int availableRation, int requiredRation, Action okAction, Action depositAction);

    void showRepairDepositPrompt(int availableRepair, int requiredRepair, Action okAction, Action depositAction);

    void showCommandDepositPrompt(int availableCommand, int requiredCommand, Action okAction, Action depositAction);

    void showTrainingDepositPrompt(int availableTraining, int requiredTraining, Action okAction, Action depositAction);

    void showRecruitGoldPrompt(int availableTroops, int requiredTroops, Action goldDialogAction);

    void showExpansionDepositPrompt(int availableExpansion, int requiredExpansion, Action okAction, Action depositAction);

    void showTroopGoldPrompt(int availableTroops, int requiredTroops, Action goldDialogAction);

    void showDemolishGoldPrompt(int availableGoldToDemolish, int requiredGoldToDemolish, Action goldDialogAction);

    /**
     * Mission prompts also receive the habitat and the model object, so the dialog has what it
     * needs to describe the mission.
     */
    void showMissionGoldPrompt(OwnedHabitat habitat, Mission mission, int availableGold, int requiredGold, Action goldDialogAction);

    /**
     * Takes a MissionRecord, not a mission order type, despite the parameter name.
     */
    void showMissionOrderConfirm(OwnedHabitat habitat, MissionRecord missionOrder, int goldAvailable, int goldRequired, Action goldDialogAction);

    /**
     * Takes no required amount; the cost comes from the mission list.
     */
    void showRunningMissionsConfirm(OwnedHabitat habitat, MissionList habitatRunningMissions, int goldAvailable, Action goldDialogAction);

    /**
     * Unlike showRunningMissionsConfirm, this one is given an explicit required gold amount.
     */
    void showHabitatMissionsConfirm(OwnedHabitat habitat, MissionList habitatMissions, int goldAvailable, int goldRequired, Action goldDialogAction);

    /**
     * Like showGoldDepositRequired, it takes a dictionary string, but it has no deposit callback.
     */
    void showPremiumMissionPrompt(String dictionary, int availablePremium, int requiredPremium, Action goldDialogAction);

    void showUnitOrderRepeatPrompt(HabitatUnitOrder unitOrder, int goldAvailable, int goldRequired, Action goldDialogAction);

    /**
     * Same parameters as showUnitOrderRepeatPrompt, in a different order of the amount names.
     */
    void showUnitOrderGoldPrompt(HabitatUnitOrder unitOrder, int availableGold, int requiredGold, Action goldDialogAction);

    /**
     * Takes ResultCallback rather than Action, so the chosen gold button reaches the caller.
     */
    void showSpeedUpPayment(DialogArgs title, int availableGold, GoldPopUp.ActionButton expandPaymentState, GoldPopUp.ActionButton completePaymentState, ResultCallback<GoldPopUp.ActionButton> clickAction);

    /**
     * Same signature shape as showSpeedUpPayment, with the two ActionButton states in the same
     * positions before the callback.
     */
    void showSpeedUpPaymentChoice(DialogArgs title, int availableGold, GoldPopUp.ActionButton speedUpPaymentState, GoldPopUp.ActionButton finishPaymentState, ResultCallback<GoldPopUp.ActionButton> okAction);

    void showBuildingGoldPrompt(Building building, int availableGold, int requiredGold, Action goldDialogAction);

    /**
     * From here on, each building prompt pairs the gold callback with a deposit callback.
     */
    void showBuildingDepositPrompt(Building building, int availableGold, int requiredGold, Action goldDialogAction, Action depositAction);

    /**
     * Accepts the abstract upgradable building type, so any subclass of it can be passed.
     */
    void showUpgradableBuildingConfirm(AbstractUpgradableBuildingModelObject building, int goldAvailable, int goldRequired, Action goldDialogAction, Action depositAction);

    void showRegionBuildingConfirm(RegionBuilding building, int availableGold, int requiredGold, Action goldDialogAction, Action depositAction);

    void showAllianceBuildingConfirm(AllianceBuilding building, int availableGold, int requiredGold, Action goldDialogAction, Action depositAction);
}
