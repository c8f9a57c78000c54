package com.dorrefen.bk.ui.game.castle.building;

import tutorial2.TutorialUtils;
import android.util.SparseArray;
import app.callback2.Action;
import app.city.ConstructBuildingAction;
import app.city.UpgradeBuildingAction;
import app.errors.ClipboardHistory;
import app.errors.SchedulerProvider;
import app.model.collections.GameModel;
import app.model.collections.SortedObjectList;
import app.net.parse.ActionDictionaryBuilder;
import app.net.parse.RxNetHandlerFactory;
import app.support.GameSession;
import app.support.StringIds;

import artifacts.BaseBuilder;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.ui.game.castle.CastleNamedRequests;
import com.dorrefen.bk.ui.game.castle.CastlePremiumActions;
import com.dorrefen.bk.ui.game.castle.KnowledgeNetworkRequests;
import com.dorrefen.bk.ui.game.castle.MissionRequestHandler;
import com.dorrefen.bk.ui.game.castle.NetworkRequestListener;
import com.dorrefen.bk.ui.game.castle.RxRequestHelper;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.bk.ui.game.castle.speedupfactories.BuildingSpeedUpFactory;
import com.dorrefen.bk.ui.game.castle.speedupfactories.UnitSpeedUpFactory;
import com.dorrefen.bk.util.collections.ArrayUtils;

import dialog.DialogArgs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mission.MissionDetailFragment;
import com.dorrefen.bk.ui.game.castle.units.TroopMovementDetailsFragment;
import knowledge.detail.KnowledgeDetailFragment;

import mvp.MvpView;

/**
 * Presenter of the building detail screen: loads the shown building of the selected habitat, hands
 * the view its sections (header, description, upgrade, requirements, running upgrades) and runs
 * the actions the screen's cells start (speed up of a running upgrade, reloads).
 */
public class BuildingDetailPresenter implements BuildingActionsView {

  /**
   * Where the production tutorial stands on the lumberjack's detail screen. While the lumberjack's
   * first upgrade completes (by time or by a free finish), the running upgrade's buttons stay off.
   */
  public enum LumberjackTutorialState {
    NONE,
    COMPLETE_BY_TIME,
    COMPLETE_BY_ACTION
  }

  private static final String LUMBERJACK = "Lumberjack";
  private static final String LUMBERJACK_TASK = "task.TutorialUpgradeLumberjack";

  private final SchedulerProvider schedulers;
  private final NetworkRequestListener requests = new RxRequestHelper();
  private BuildingUpgradeView view;
  private RxNetHandlerFactory netHandlerFactory;
  private GameModel gameModel;
  private DefaultValues defaultValues;
  private GameSession gameSession;
  private int buildingId;
  private OwnedHabitat habitat;
  private Building building;
  private boolean enabled = true;
  /** Whether the habitat name editor is shown; editedName is the name put in it (null: the habitat's). */
  private boolean renaming;
  private String editedName;
  /** The tab of the knowledge section: 100 all, 101 bonus, 102 enabling knowledge. */
  private int knowledgeTab = 100;

  public BuildingDetailPresenter(SchedulerProvider schedulers) {
    this.schedulers = schedulers;
  }

  @Override
  public void attachObserver(MvpView view) {
    this.view = (BuildingUpgradeView) view;
  }

  @Override
  public void onDestroyView() {
    view = null;
  }

  @Override
  public void onResult(RxNetHandlerFactory factory) {
    this.netHandlerFactory = factory;
  }

  /** Loads the building with the given id in the selected habitat and shows its sections. */
  @Override
  public void showCosts(GameModel gameModel, DefaultValues defaultValues, GameSession gameSession, int id) {
    this.gameModel = gameModel;
    this.defaultValues = defaultValues;
    this.gameSession = gameSession;
    this.buildingId = id;
    reloadData();
  }

  @Override
  public void reloadData() {
    Session session = gameSession != null ? gameSession.session : null;
    if (view == null || session == null || gameModel == null) {
      return;
    }
    habitat = session.getHabitatList();
    building = habitat != null ? habitat.resolveBuilding(gameModel, buildingId) : null;
    if (building == null) {
      view.hideContent();
      return;
    }
    BuildingList queue = habitat.getBuildingQueue();
    Building next = findNextLevel(building);
    HabitatBuilding nextUpgrade = null;
    if (next != null) {
      BaseBuilder costs = Building.CostScale.create().forAccount(session.getPlayer());
      nextUpgrade = view.createBuildingModel(next, habitat.getModifiers(), building, gameModel, habitat, queue, costs);
    }
    view.showLoading();
    if (nextUpgrade != null) {
      view.showNextLevel(building, nextUpgrade);
    } else {
      view.showBuildingName(building);
    }
    view.showHabitatDetail(habitat, building, habitat.getModifiers());
    view.setLevel(building, -1);
    if (nextUpgrade != null) {
      view.showUpgradeButton(habitat, building, nextUpgrade);
      view.showRequirements(building, nextUpgrade);
      // What the next level brings (a resource's row opens its gold exchange).
      view.showUpgradeList(view.buildUpgradeList(habitat.getModifiers(), next, gameModel, habitat));
      view.clearUpgrades();
    }
    // A running upgrade of the building: the labelled button speeds it up, the first one cancels it.
    if (findRunningUpgrade() != null) {
      view.showAlternateAction();
      view.showCancelAction();
    }
    // A building that upgrades the habitat (the keep) shows the habitat's next upgrade.
    HabitatUpgrade habitatUpgrade = building.hasUpgradeFactors() ? habitat.getAvailableUpgrade() : null;
    if (habitatUpgrade != null) {
      view.bindHelper(habitat, new HabitatUpgradeCellHelper(habitat, habitatUpgrade, habitat.getModifiers(), null));
    }
    view.showLumberjackTutorial(building, queue, getLumberjackTutorialState(session, queue));
    // A building that recruits units lists the habitat's queued unit orders (none: no section).
    view.showBuildingStatus(habitat, building);
    // A building that recruits units lists them by combat type (defense, offense, transport); a row's
    // button opens the unit's recruiting screen or the knowledge it needs.
    if (building.hasUnits()) {
      Map<?, ?> unitsByCombatType = Unit.createCombatTypeMap(gameModel, building.getUnitFactories(new int[0]));
      for (Map.Entry<?, ?> units : unitsByCombatType.entrySet()) {
        view.showBuildingChoices(habitat, building, units, new int[0], habitat.getModifiers(), Collections.emptyList());
      }
    }
    // A building that researches lists its knowledge (tabs all, bonus, enabling) with the running orders.
    if (building.hasKnowledgeFactors()) {
      view.showCastleSlots(habitat, getKnowledgeTabs(), getKnowledgeOrders(), habitat.getModifiers(), knowledgeTab);
    }
    if (building.hasResourceStorage()) {
      view.showSpecialBuilding(habitat.getResources(), gameModel.resources, building, habitat.isOwnedBy(session.getPlayer()));
    }
    // A building with missions lists them (a row opens the mission), the executable ones in the other tab.
    if (building.hasMissionFactors()) {
      app.model.collections.MissionList missions = habitat.getBuildingMissions(building);
      view.showBuildingOptions(habitat, missions, habitat.selectExecutableMissions(missions), true);
    }
    // A building that recruits units offers disbanding the units at home (the section shows for it only).
    view.setBuildingCost(building, ArrayUtils.sum(habitat.getLocalUnitGroups().getFirstAmounts()));
    // The buffs this building offers (a tap confirms and activates one) and the storage restock.
    for (int buffId : building.buffFactoryArray) {
      Buff buff = (Buff) gameModel.buffs.findById(buffId);
      if (buff != null) {
        view.applyBuff(buff, habitat.findBuffById(buffId));
      }
    }
    if (defaultValues != null && defaultValues.isRestockingResourcesEnabled()
        && ArrayUtils.contains(building.functionArray, "RestockResourceStore")) {
      view.showBuildingCost(habitat, building);
    }
    // The habitat name row (the section shows it for the keep only): a rename button, or the name
    // editor while renaming.
    view.showSpecialInfo(building, editedName != null ? editedName : habitat.getDisplayName(), defaultValues, renaming);
    view.dismiss();
    view.setEnabledState(enabled && hasLabelledAction());
    view.setButtonVisible(enabled && findRunningUpgrade() != null);
  }

  /**
   * The building's knowledge by tab: 100 all, 101 those with a modifier (bonus), 102 those that
   * enable units, knowledge or buildings.
   */
  private Map<Integer, SortedObjectList> getKnowledgeTabs() {
    SortedObjectList all = new SortedObjectList();
    SortedObjectList bonus = new SortedObjectList();
    SortedObjectList enabling = new SortedObjectList();
    for (int knowledgeId : building.knowledgeFactoryArray) {
      Knowledge knowledge = (Knowledge) gameModel.knowledge.findById(knowledgeId);
      if (knowledge != null) {
        all.add(knowledge);
        if (knowledge.getBestModifier(gameModel.modifiers) != null) {
          bonus.add(knowledge);
        }
        if (knowledge.getFirstEnabled() != null) {
          enabling.add(knowledge);
        }
      }
    }
    Map<Integer, SortedObjectList> tabs = new HashMap<>();
    tabs.put(100, all);
    tabs.put(101, bonus);
    tabs.put(102, enabling);
    return tabs;
  }

  /** The habitat's running knowledge orders, keyed by the knowledge's primary key. */
  private SparseArray<HabitatKnowledgeOrder> getKnowledgeOrders() {
    SparseArray<HabitatKnowledgeOrder> orders = new SparseArray<>();
    for (HabitatKnowledgeOrder order : (Iterable<HabitatKnowledgeOrder>) (Iterable<?>) habitat.getKnowledgeOrders()) {
      if (order.getKnowledge() != null) {
        orders.put(order.getKnowledge().primaryKey, order);
      }
    }
    return orders;
  }

  /** The building of the same line one level up, or null at the top level. */
  private Building findNextLevel(Building current) {
    if (gameModel.buildingList == null) {
      return null;
    }
    List<Building> line = gameModel.buildingList.findByName(current.computeBaseIdentifier());
    for (Building candidate : line) {
      if (candidate.getLevel() == current.getLevel() + 1) {
        return candidate;
      }
    }
    return null;
  }

  /**
   * The tutorial's upgrade-lumberjack task is open while the lumberjack's upgrade runs: a running
   * upgrade that may be finished for free completes by the player's action, any other by time.
   */
  private LumberjackTutorialState getLumberjackTutorialState(Session session, BuildingList queue) {
    if (!LUMBERJACK.equalsIgnoreCase(building.computeBaseIdentifier()) || queue == null
        || tutorial2.TutorialUtils.INSTANCE.findTask(LUMBERJACK_TASK, session) == null) {
      return LumberjackTutorialState.NONE;
    }
    UpgradableBuildingOrder order = (UpgradableBuildingOrder) (Object) queue.filterByBuildingType(building).first();
    if (order == null) {
      return LumberjackTutorialState.NONE;
    }
    return order.canFinishForFree(queue, defaultValues, session.getPlayer())
        ? LumberjackTutorialState.COMPLETE_BY_ACTION
        : LumberjackTutorialState.COMPLETE_BY_TIME;
  }

  /**
   * Speeds up (or finishes) a running upgrade through the gold dialogs; the screen reloads when it
   * is done. An order no longer in the queue runs the given action instead.
   */
  @Override
  public void showBuildingDetail(UpgradableBuildingOrder order, Action action) {
    if (view == null || habitat == null || gameSession == null) {
      return;
    }
    if (order == null || order.getBuilding() == null) {
      if (action != null) {
        action.call();
      }
      return;
    }
    Player2 player = gameSession.session.getPlayer();
    BuildingSpeedUpFactory factory = new BuildingSpeedUpFactory(
        (payment, dictionary, context, onSuccess, onFailure) -> requests.onNetworkRequest(netHandlerFactory,
            NetworkApi.batchHabitatBuildingUpgrade(payment, dictionary, context), onSuccess, onFailure),
        defaultValues, habitat, player, view.getCastleListener(), order,
        result -> onUpgradeSpedUp(), error -> showError(error));
    new CastlePremiumActions(defaultValues, habitat, player, view.getCastleListener()).speedUp(factory);
  }

  /** The running upgrade is sped up (or finished): the screen reloads and tells the tutorial (setLoading). */
  private void onUpgradeSpedUp() {
    onActionDone();
    if (view != null) {
      view.setLoading(false);
    }
  }

  private void onActionDone() {
    SoundManager.playSuccess();
    reloadData();
  }

  @Override
  public void showErrorMessage(String errorMessage) {
    if (view != null) {
      view.onFailure(new IllegalStateException(errorMessage));
    }
  }

  @Override
  public void showInfoMessage(String infoMessage) {
    // The name editor's paste: the newest clipboard entry replaces the edited name.
    String pasted = ArrayUtils.firstOrNull(ClipboardHistory.getEntries());
    if (pasted != null) {
      editedName = pasted;
      renaming = true;
      reloadData();
    }
  }

  @Override
  public void dismissDialog() {
    if (view != null) {
      view.hideDialog();
    }
  }

  @Override
  public void showUpgradeDetail(MissionRecord missionRecord, Action action) {
    Mission mission = missionRecord != null ? missionRecord.getMissionOrNull() : null;
    if (mission == null) {
      // The record is gone (e.g. the mission finished meanwhile): run the caller's action instead.
      showAction(action);
    } else {
      showMission(mission);
    }
  }

  @Override
  public void showEmptyState() {
    if (view != null) {
      view.hideContent();
    }
  }

  @Override
  public void showTransit(Transit transit) {
    if (view != null && habitat != null && transit != null) {
      view.showFragment(TroopMovementDetailsFragment.newInstance6(transit.getId(), habitat.getId2()));
    }
  }

  @Override
  public void showBuff(Buff buff) {
    showBuffDetail(buff);
  }

  @Override
  public void refreshBuildings() {
    reloadData();
  }

  @Override
  public void showAction(Action action) {
    if (action != null) {
      action.call();
    }
  }

  @Override
  public void hideLoading() {
    if (view != null) {
      view.hideProgress();
    }
  }

  @Override
  public void showQueue(MissionRecord queue) {
    if (queue != null) {
      showMission(queue.getMissionOrNull());
    }
  }

  @Override
  public void showTitle(String title) {
    // The name editor's copy: the name goes into the clipboard history.
    if (title != null) {
      ClipboardHistory.addEntry(title, null);
    }
  }

  @Override
  public void showMission(Mission mission) {
    if (view != null && mission != null) {
      view.showFragment(MissionDetailFragment.newInstance(mission.getId()));
    }
  }

  /**
   * The knowledge row's research button: starts the research as the knowledge screen does
   * (ConstructBuildingAction, HabitatAction/researchKnowledge); the screen reloads.
   */
  @Override
  public void showKnowledge(Knowledge knowledge) {
    if (view == null || habitat == null || gameSession == null || knowledge == null) {
      return;
    }
    new CastlePremiumActions(defaultValues, habitat, gameSession.session.getPlayer(), view.getCastleListener()).startUpgrade(
        new ConstructBuildingAction((payment, actions, onSuccess, onError) -> new KnowledgeNetworkRequests().upgradeKnowledge(
            netHandlerFactory, habitat, knowledge, payment, this::onActionDone),
            view.getCastleListener(), habitat, knowledge, result -> onActionDone(), error -> showError(error)));
  }

  @Override
  public void showBuildingList() {
    reloadData();
  }

  @Override
  public void updateLevel(int buildingId, int level) {
    if (buildingId == this.buildingId && view != null && building != null) {
      view.showLevelPrompt(level);
    }
  }

  /** Leaves the screen when its habitat is no longer the selected one; it is opened again for the newly selected habitat's building. */
  @Override
  public void close() {
    OwnedHabitat current = gameSession != null && gameSession.session != null ? gameSession.session.getHabitatList() : null;
    if (view != null && (habitat == null || current == null || current.getId2() != habitat.getId2())) {
      view.hideUpgrades();
    }
  }

  @Override
  public void showTutorial() {
    reloadData();
  }

  @Override
  public void showHabitatInfo(HabitatKnowledgeOrder action) {
    if (view != null && action != null && action.getKnowledge() != null) {
      view.showFragment(KnowledgeDetailFragment.newInstance(action.getKnowledge().getId()));
    }
  }

  /**
   * The button of a queued unit order speeds it up (or finishes it when it is behind schedule)
   * through the gold dialogs (HabitatAction/batchUnitOrder).
   */
  @Override
  public void showHabitatStatus(HabitatUnitOrder action) {
    if (view == null || habitat == null || gameSession == null || action == null) {
      return;
    }
    UnitSpeedUpFactory factory = new UnitSpeedUpFactory(
        (payment, dictionary, context, onSuccess, onFailure) -> new CastleNamedRequests().batchHabitatUnitOrder(
            netHandlerFactory, dictionary, payment, onSuccess, onFailure),
        action, view.getCastleListener(), result -> onUpgradeSpedUp(), error -> showError(error));
    new CastlePremiumActions(defaultValues, habitat, gameSession.session.getPlayer(), view.getCastleListener())
        .speedUp(factory);
  }

  @Override
  public void removeBuff(Buff buff) {
    reloadData();
  }

  @Override
  public void showContent() {
    reloadData();
  }

  @Override
  public void showResources(MissionList missions) {
    // The missions list's second button (more than one mission finished): cancelling the habitat's
    // missions at the finished missions' speedup cost, after the gold confirmation.
    if (view == null || habitat == null || gameSession == null) {
      return;
    }
    int cost = habitat.getMissions().sumFinishedSpeedupCost();
    view.getCastleListener().showHabitatMissionsConfirm(habitat, missions, gameSession.session.getPlayer().getGold(), cost,
        () -> requests.onNetworkRequest(netHandlerFactory, NetworkApi.cancelMissionById(habitat, cost),
            result -> onActionDone(), error -> showError(error)));
  }

  /** Enables or disables the screen's actions while a request runs. */
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    if (view != null) {
      view.setEnabledState(enabled && hasLabelledAction());
      // The first button has its action (cancel) only while the building's upgrade runs.
      view.setButtonVisible(enabled && findRunningUpgrade() != null);
    }
  }

  @Override
  public void showBuildingInfo(Action action) {
    showAction(action);
  }

  @Override
  public void showError() {
    SoundManager.playError();
    reloadData();
  }

  /** A request's failure: the screen shows it (the server's refusal, as its message) and reloads. */
  private void showError(Object error) {
    if (view != null) {
      view.onFailure((Throwable) error);
    }
    showError();
  }

  /**
   * The missions list's first button: the pop-up that starts the missions ticked of the building's
   * (HabitatAction/executeMissions); a running mission's buttons there act as in the list.
   */
  @Override
  public void clearBadge() {
    if (view == null || habitat == null || building == null) {
      return;
    }
    view.showResourceCosts(habitat, habitat.getBuildingMissions(building), new app.model.collections.MissionList(),
        record -> showUpgradeDetail((MissionRecord) record, null),
        record -> showQueue((MissionRecord) record),
        missions -> new MissionRequestHandler().executeMissions(netHandlerFactory, habitat,
            (app.model.collections.MissionList) missions, this::onMissionsExecuted),
        selection -> { });
  }

  private void onMissionsExecuted() {
    dismissDialog();
    onActionDone();
  }

  @Override
  public void showHabitatSummary(HabitatKnowledgeOrder currentHabitatOrder) {
    showHabitatInfo(currentHabitatOrder);
  }

  /** The knowledge section changed its tab (it hands the tab as the level); later loads keep it. */
  @Override
  public void setBuildingLevel(int level) {
    knowledgeTab = level;
  }

  @Override
  public void showBuffDetail(Buff buff) {
    if (view == null || habitat == null || buff == null || gameSession == null) {
      return;
    }
    int playerGold = gameSession.session.getPlayer().getGold();
    DialogArgs title = new DialogArgs(StringIds.activateBuffButton);
    DialogArgs message = new DialogArgs(StringIds.buff_confirm_message, buff.goldAmount, playerGold);
    view.getTroopActionListener().onSecondAction(title, message, buff.goldAmount, () -> activateBuff(buff));
  }

  private void activateBuff(Buff buff) {
    if (habitat != null) {
      requests.onNetworkRequest(netHandlerFactory, NetworkApi.activateBuff(habitat, buff, buff.goldAmount),
          result -> onActionDone(), error -> showError(error));
    }
  }

  @Override
  public void restock() {
    if (habitat != null) {
      // No payment amount: the server applies the habitat's restock terms.
      requests.onNetworkRequest(netHandlerFactory, NetworkApi.restockResourceStorage(habitat.getId2(), -1),
          result -> onActionDone(), error -> showError(error));
    }
  }

  @Override
  public void onHeroCalled(int habitatId, int playerHeroId) {
    requests.onNetworkRequest(netHandlerFactory, NetworkApi.reassignHero(playerHeroId, habitatId),
        result -> onActionDone(), error -> showError(error));
  }

  @Override
  public void showRenameDialog() {
    renaming = true;
    reloadData();
  }

  @Override
  public void showRenameBuilding() {
    showRenameDialog();
  }

  @Override
  public void renameHabitat(String name) {
    if (habitat == null || name == null || name.trim().isEmpty()) {
      return;
    }
    requests.onNetworkRequest(netHandlerFactory, NetworkApi.changeHabitatName(name.trim(), habitat.getId2()),
        result -> onRenamed(), error -> showError(error));
  }

  private void onRenamed() {
    renaming = false;
    editedName = null;
    onActionDone();
  }

  /**
   * The first button's cancel: cancels the shown building's running upgrade (HabitatAction/batchBuildingUpgrade,
   * cancel); in the name editor, leaves it without a change.
   */
  @Override
  public void cancel() {
    UpgradableBuildingOrder order = renaming ? null : findRunningUpgrade();
    if (order != null) {
      String actions = new ActionDictionaryBuilder().addAction(habitat.getId2(), "cancel", order.getKey()).build();
      requests.onNetworkRequest(netHandlerFactory, NetworkApi.batchHabitatBuildingUpgrade(0, actions, "single"),
          result -> onActionDone(), error -> showError(error));
      return;
    }
    renaming = false;
    editedName = null;
    reloadData();
  }

  @Override
  public void clearSelection() {
    editedName = null;
    reloadData();
  }

  @Override
  public void dismissProgress() {
    dismissDialog();
  }

  /** The labelled button has an action: the next level's start (clearUpgrades) or the running upgrade's speed-up. */
  private boolean hasLabelledAction() {
    return building != null && (findNextLevel(building) != null || findRunningUpgrade() != null);
  }

  /** The shown building's first running upgrade, or null. */
  private UpgradableBuildingOrder findRunningUpgrade() {
    BuildingList queue = habitat != null ? habitat.getBuildingQueue() : null;
    if (queue == null || building == null) {
      return null;
    }
    // The queue's filterByBuildingType matches levels (the shown level's order is for the next
    // level); the running upgrade is the first order of the shown building's type.
    for (Object item : queue) {
      UpgradableBuildingOrder order = (UpgradableBuildingOrder) item;
      if (order.getBuilding() != null && order.getBuilding().getType().equals(building.getType())) {
        return order;
      }
    }
    return null;
  }

  @Override
  public void performAlternateAction() {
    UpgradableBuildingOrder order = findRunningUpgrade();
    if (order != null) {
      showBuildingDetail(order, null);
    }
  }

  @Override
  public void clearUpgrades(Action onDone) {
    Building next = habitat != null && building != null ? building.findBuildingFor(habitat.getBuildingQueue()) : null;
    if (view == null || next == null || gameSession == null) {
      return;
    }
    BuildingList queue = habitat.getBuildingQueue();
    String[] queuedKeys = new String[queue.size()];
    for (int index = 0; index < queue.size(); index++) {
      queuedKeys[index] = ((UpgradableBuildingOrder) queue.get(index)).getKey();
    }
    Player2 player = gameSession.session.getPlayer();
    new CastlePremiumActions(defaultValues, habitat, player, view.getCastleListener()).startUpgrade(new UpgradeBuildingAction(
        (habitatId, action, onSuccess, onError) -> requests.onNetworkRequest(netHandlerFactory,
            NetworkApi.batchHabitatBuildingUpgrade(habitatId, action, "batch"), onSuccess, onError),
        next, view.getCastleListener(), queuedKeys, confirmed -> onUpgradeStarted(onDone), error -> showError(error)));
  }

  /**
   * The next level is started: the screen tells the tutorial, which moves on, and syncs; then the
   * given action (going back) runs.
   */
  private void onUpgradeStarted(Action onDone) {
    if (view != null) {
      view.setLoading(false);
    }
    showAction(onDone);
  }
}
