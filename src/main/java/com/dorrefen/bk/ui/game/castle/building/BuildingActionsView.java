package com.dorrefen.bk.ui.game.castle.building;

import app.callback2.Action;
import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;

import app.support.GameSession;

import app.model.collections.GameModel;

/**
 * View contract for building actions. It also extends ActionCallback, so an implementation
 * receives action results as well as display calls.
 */
interface BuildingActionsView extends ViewLifecycle, ActionCallback {

  void showBuildingDetail(UpgradableBuildingOrder currentBuildingOrder, Action action);

  void showErrorMessage(String errorMessage);

  void showInfoMessage(String infoMessage);

  void dismissDialog();

  void showUpgradeDetail(MissionRecord missionRecord, Action action);

  void showEmptyState();

  void showTransit(Transit transit);

  void showBuff(Buff buff);

  void refreshBuildings();

  void showAction(Action action);

  void reloadData();

  void hideLoading();

  void showQueue(MissionRecord queue);

  void showTitle(String title);

  void showMission(Mission mission);

  void showKnowledge(Knowledge knowledge);

  void showBuildingList();

  /**
   * Sets the level shown for one building, identified by its id; setBuildingLevel below takes no
   * id.
   */
  void updateLevel(int buildingId, int level);

  void close();

  void showTutorial();

  void showHabitatInfo(HabitatKnowledgeOrder action);

  void showHabitatStatus(HabitatUnitOrder action);

  void showCosts(GameModel gameModel, DefaultValues defaultValues, GameSession gameSession, int id);

  void removeBuff(Buff buff);

  void showContent();

  void showResources(MissionList missions);

  void setEnabled(boolean enabled);

  void showBuildingInfo(Action action);

  void showError();

  void clearBadge();

  void showHabitatSummary(HabitatKnowledgeOrder currentHabitatOrder);

  void setBuildingLevel(int level);

  /** Opens the confirmation for activating the buff on the habitat (its gold price). */
  void showBuffDetail(Buff buff);

  /** Restocks the habitat's resource storage. */
  void restock();

  /** The call hero screen picked a hero for the habitat: reassigns that hero there. */
  void onHeroCalled(int habitatId, int playerHeroId);

  /** Opens the habitat name editor. */
  void showRenameDialog();

  /** Opens the habitat name editor (the FAB's rename action). */
  void showRenameBuilding();

  /** Sends the name submitted in the name editor. */
  void renameHabitat(String name);

  /** Cancels the shown building's running upgrade; in the name editor, leaves it without a change. */
  void cancel();

  /** Drops the edited (pasted) name and shows the screen again. */
  void clearSelection();

  /** Dismisses the dialog that is shown. */
  void dismissProgress();

  /** Speeds up the shown building's running upgrade. */
  void performAlternateAction();

  /**
   * Starts (or queues) the shown building's next level. Once it is started the screen is told
   * (BuildingUpgradeView.setLoading), then the given action (going back) runs.
   */
  void clearUpgrades(Action onDone);
}
