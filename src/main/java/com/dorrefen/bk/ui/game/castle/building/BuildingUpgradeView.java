/*
 * Contract between the building upgrade screen and the code that drives it, combining the
 * progress, refresh, dialog, error and troop-action roles of the interfaces it extends with many
 * display calls. Nearly every method pushes habitat, building, modifier or resource data to the
 * screen. Two methods return data instead: createBuildingModel builds a HabitatBuilding and
 * buildUpgradeList builds a list. The interface is package-private, so only code in this package
 * can implement or call it.
 */
package com.dorrefen.bk.ui.game.castle.building;

import android.util.SparseArray;

import app.callback2.ResultCallback;

import mvp.BuildingErrorListener;
import mvp.DialogView;
import mvp.MvpView;
import app.contract.ProgressView;
import mvp.RefreshView;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Map;

import app.model.collections.BuffList;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.MissionList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;

import artifacts.BaseBuilder;

import app.cyvotix.TroopActionHost;

interface BuildingUpgradeView extends MvpView, CastleBaseView, TroopActionHost, ProgressView, RefreshView, BuildingErrorListener, DialogView {

  void setEnabledState(boolean enabled);

  /**
   * The only method here that takes a PublicHabitat; the other methods that take a habitat take an
   * OwnedHabitat. The inactive buildings list is raw, so its element type is not checked.
   */
  void showHabitatBuildings(PublicHabitat entityHabitat, TransitList transits, List inactiveBuildings, UnitList units, GameResourceList gameResourceList);

  void updateHabitat(OwnedHabitat habitat, Building building);

  /**
   * Per BuildingActionsView.clearUpgrades, this is called once a level has been started or queued,
   * before the follow-up action runs.
   */
  void setLoading(boolean loading);

  void showUpgradeButton(OwnedHabitat habitat, Building building, HabitatBuilding nextUpgradeable);

  /**
   * Takes the same first six parameter types as showBuildingChoices, plus a tutorial flag; the
   * parameter named gameModel is a ModifierList.
   */
  void showLumberjack(final OwnedHabitat habitat, Building building, Map.Entry resourceEntry, int[] elementsOnView, ModifierList gameModel, List upgrades, boolean showTutorial);

  void setButtonVisible(boolean isVisible);

  void setBuildingCost(Building building, int defaultValueId);

  void showHabitatState(OwnedHabitat habitat, BuffList buffs, ModifierList negBuffs);

  void hideUpgrades();

  void showCountdown();

  /**
   * The upgrade records, like every List parameter here, are raw, so any element type compiles.
   */
  void showBuildQueue(List buildingActiveUpgradeRecords, UnitList units, GameResourceList availableResources, BkDeviceDate date, int id);

  /**
   * Unlike the clearSelection in BuildingActionsView, this one belongs to the upgrade screen
   * itself.
   */
  void clearSelection();

  void showUpgradeCells(final OwnedHabitat currentHabitat, final Building mCurrentBuilding);

  void bindHelper(OwnedHabitat habitat, HabitatUpgradeCellHelper helper);

  /**
   * All four callbacks share the type ResultCallback, so passing them in the wrong order still
   * compiles; callers must keep the order active ship, habitat, troop, pillage.
   */
  void showResourceCosts(OwnedHabitat entityHabitat, MissionList missions, MissionList actualGoodsOnTransit,
                         ResultCallback activeShipCallback, ResultCallback habitatCallback,
                         ResultCallback troopCallback, ResultCallback pillageCallback);

  void setLevel(Building mCurrentBuilding, int currentLvl);

  void showSpecialBuilding(HabitatResourceMap habitatElements, GameResourceList availableResources, Building building, boolean playerOwnsHabitat);

  void dismiss();

  void showHabitatDetail(OwnedHabitat ownedHabitat, Building mCurrentBuilding, ModifierList originalModifierList);

  void showLoading();

  void setProgress(int progress, int maxProgress);

  void showBuildingTab(int buildingTab);

  /**
   * One of the two methods here that returns data. Its result is a raw List, the same type that
   * showUpgradeList accepts.
   */
  List buildUpgradeList(ModifierList originalModifiers, Building building, GameModel gameModel, final OwnedHabitat currentHabitat);

  void showUpgradeList(List upgradeList);

  void showBuildingName(Building cachedBuilding);

  void applyBuff(Buff b, HabitatBuff hb);

  void setToggleState(boolean isOn, boolean isOnBuff);

  void showNextLevel(Building mCurrentBuilding, HabitatBuilding uo);

  void showLevelPrompt(int level);

  void hideContent();

  void showBuildingActions(OwnedHabitat currentHabitat, SubjectDistributionCalculator.SubjectDistribution subjectDistribution);

  /**
   * Both the slot map and the SparseArray are raw. SparseArray is keyed by int, while the Map's
   * key type is open.
   */
  void showCastleSlots(final OwnedHabitat habitat, final Map slotMap, final SparseArray buildingSlots,
                       final ModifierList modifierList, int habitatSlotsLvl);

  void showRequirements(Building building, HabitatBuilding nextBuilding);

  void hideProgress();

  /**
   * The tutorial step type is nested in BuildingDetailPresenter, which ties this view to that
   * presenter's states.
   */
  void showLumberjackTutorial(Building lumberjack, BuildingList list, BuildingDetailPresenter.LumberjackTutorialState step);

  /**
   * Unlike BuildingActionsView.clearUpgrades, this takes no completion action.
   */
  void clearUpgrades();

  void notifyChanged();

  void showBuildingOptions(OwnedHabitat currentHabitat, MissionList costs, MissionList actualGoodsOnTransit, boolean isOwnedHabitat);

  void refresh();

  /**
   * Same parameters as showLumberjack, without the tutorial flag.
   */
  void showBuildingChoices(OwnedHabitat currentHabitat, Building building, Map.Entry resourceEntry,
                           int[] elementsPerView, ModifierList gameModel, List upgrades);

  /**
   * The DefaultValues argument is named info2, alongside the String info.
   */
  void showSpecialInfo(Building building, String info, DefaultValues info2, boolean ownsHabitat);

  void hideDialog();

  void showBuildingCost(OwnedHabitat currentHabitat, Building currentBuilding);

  void showBuildingStatus(OwnedHabitat currentHabitat, Building currentBuilding);

  /**
   * Takes the level to be built (whose costs, time and status the model shows) and then the
   * building's current level, as AllBuildingUpgradesPresenter hands them to createUpgradeModel,
   * along with the habitat context needed to build the model.
   */
  HabitatBuilding createBuildingModel(Building nextLevel, ModifierList gameModel,
                                      Building currentBuilding, GameModel info, OwnedHabitat currentHabitat,
                                      BuildingList buildingList, BaseBuilder artifactOnHabitat);

  /** Adds the building's action buttons for a habitat host (the navigation host's variant). */
  void showHostActions(Building building);

  /** Points the first action button at cancelling. */
  void showCancelAction();

  /** Points the labelled action button at the alternate action. */
  void showAlternateAction();

  /** The toolbar slot this screen's title goes to. */
  int getScreenType();
}
