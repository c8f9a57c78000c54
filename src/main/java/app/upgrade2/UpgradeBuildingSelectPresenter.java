/*
 * Fills the building picker for mass upgrades. For each candidate building it counts the entries
 * of the list that habitats.createTask emits, then files the building into an affordable or
 * unaffordable list for its habitat type. upgradeBuilding sets all state and starts the chain.
 * loadData merges modifier ids from two sources and loads the modifiers, then loadUpgradeOptions
 * adds one cell per building. After that, refreshSelection fixes the chosen building, and
 * loadSortedLists sorts and shows the lists of the selected type. Each stage clears the shared
 * disposables before adding its own subscription, so starting a stage cancels anything still
 * pending.
 */
package app.upgrade2;

import android.content.Context;
import android.util.Pair;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;

import app.errors.CompareUtils;
import app.errors.SchedulerProvider;
import app.model.collections.BuildingList;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.log.Logger;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import rxutil.DisposableUtils;

class UpgradeBuildingSelectPresenter extends AbstractBackgroundPresenter
    implements SelectBuildingTypePresenter {

  /**
   * Candidate buildings. A null value is treated as an empty list.
   */
  private BuildingList selection;
  /**
   * Lists are shown and returned to the view only while this is non-null.
   */
  private PublicHabitat.Type.PublicType selectedType;
  /**
   * Cell index of the chosen building. It is -1 when the type has no affordable building.
   */
  private int selectedBuildingId;

  /**
   * Filled by applyModifiers and passed to every createTask call. clearLists empties it on each
   * upgradeBuilding.
   */
  private final ModifierList modifiers = new ModifierList();
  /**
   * Eight lists: affordable and unaffordable for each of four habitat types. getAffordableList and
   * getUnaffordableList send any type id other than castle, fortress or city to the metropolis
   * pair.
   */
  private final List<MainCell.CellData> castleAffordable = new ArrayList<>();
  private final List<MainCell.CellData> fortressAffordable = new ArrayList<>();
  private final List<MainCell.CellData> cityAffordable = new ArrayList<>();
  private final List<MainCell.CellData> metropolisAffordable = new ArrayList<>();
  private final List<MainCell.CellData> castleUnaffordable = new ArrayList<>();
  private final List<MainCell.CellData> fortressUnaffordable = new ArrayList<>();
  private final List<MainCell.CellData> cityUnaffordable = new ArrayList<>();
  private final List<MainCell.CellData> metropolisUnaffordable = new ArrayList<>();

  private int maxItems;
  private Context context;
  private Session world;
  private GameModel buildings;
  private boolean massUpgradeEnabled; // mass upgrade filter feature enabled
  /**
   * The saved queue-only preference. It counts only when massUpgradeEnabled is true.
   */
  private boolean onlyQueued;
  private HabitatCollection habitats;
  /**
   * The session token, which forms part of the preference keys.
   */
  private String worldKey;

  UpgradeBuildingSelectPresenter(SchedulerProvider schedulerProvider) {
    super(schedulerProvider);
  }

  private void clearLists() {
    modifiers.clear();
    castleAffordable.clear();
    fortressAffordable.clear();
    cityAffordable.clear();
    metropolisAffordable.clear();
    castleUnaffordable.clear();
    fortressUnaffordable.clear();
    cityUnaffordable.clear();
    metropolisUnaffordable.clear();
  }

  private void addBuildingItem(Pair<Building, Long> item) {
    final ResourceManager res = ResourceManager.getInstance();
    // Pair from loadUpgradeOptions: the building and the size of its createTask list.
    final Building building = item.first;
    int type = building.habitatType;

    final MainCell.CellData data =
        new MainCell.CellData(
            building.getId(),
            building.order,
            building.getResolvedValue(),
            building.getName(context),
            res.formatNumber(item.second.intValue()));
    // The habitat type is kept as flags so that selectFirstBuilding can read it back as a
    // PublicType.
    data.setFlags(type);

    // Example: a castle building with count 3 goes to castleAffordable with "3" formatted as its
    // number. The same building with count 0 goes to castleUnaffordable.
    if (item.second.intValue() > 0) {
      getAffordableList(type).add(data);
    } else {
      getUnaffordableList(type).add(data);
    }
  }

  private void loadData() {
    // Without a session, both arrays are empty.
    final String[] worlds =
        world != null ? world.getPlayer().getPlayerBuildingArray() : new String[] {};
    final String[] lastLoginDates =
        world != null ? world.getPlayer().getPlayerSubscriptionArray() : new String[] {};
    DisposableUtils.clear(disposables);
    // Maybe.zip emits only when both sources emit. If either one completes empty, no ids are
    // merged and flatMapCompletable just completes. loadUpgradeOptions then still runs, with the
    // empty modifier list left by clearLists. An error skips the options and goes to showError.
    disposables.add(
        Maybe.zip(
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(
                    world, buildings, worlds, getSchedulers()),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(
                    world, buildings, lastLoginDates, getSchedulers()),
                UpgradeBuildingSelectPresenter::mergeIds)
            .flatMapCompletable(this::applyModifiers)
            .subscribeOn(getSchedulers().backgroundScheduler())
            .observeOn(getSchedulers().mainScheduler())
            .subscribe(this::loadUpgradeOptions, this::showError));
  }

  private static int[] mergeIds(final int[] a, final int[] b) {
    return ArrayUtils.concatAll(a, b);
  }

  private CompletableSource applyModifiers(final int[] ids) {
    // This is the field itself, refilled in place, so the instance later passed to createTask
    // holds the result. An id with no matching modifier, or any id when buildings is null, is
    // skipped.
    final ModifierList availableModifiers = modifiers;
    availableModifiers.clear();

    for (final int id : ids) {
      final Modifier modifier = buildings != null ? buildings.modifiers.findById(id) : null;
      if (modifier != null) {
        availableModifiers.add(modifier);
      }
    }

    // Completes as soon as it is subscribed, because the work above is already done.
    return CompletableObserver::onComplete;
  }

  private void showError(Throwable error) {
    if (view != null) {
      ((SelectBuildingTypeView) view).onFailure(error);
    } else {
      Logger.tag("UpgradeBuildingSelectBuildingTypePresenter").error(error);
    }
  }

  /**
   * Emits a single count. With no habitats it emits nothing, so that building gets no cell.
   */
  private ObservableSource<Long> checkUpgrade(boolean onlyQueued, Building building) {
    if (habitats != null) {
      return habitats
          .createTask(building, modifiers, buildings, world, onlyQueued)
          .subscribeOn(getSchedulers().backgroundScheduler())
          .map(list -> (long) list.size()).toObservable();
    } else {
      return Observable.empty();
    }
  }

  private void onBuildingsLoadStart(Disposable disposable) {
    if (view != null) {
      ((SelectBuildingTypeView) view).showLoading();
    }
  }

  private void onBuildingsLoadEnd() {
    if (view != null) {
      ((SelectBuildingTypeView) view).hideLoading();
    }
  }

  private static void logError(final Throwable error) {
    Logger.tag("UpgradeBuildingSelectBuildingTypePresenter").log(error);
  }

  private void refreshSelection() {
    // Runs after the building pass ends, whether it succeeded or failed. Without a type it does
    // nothing.
    if (selectedType != null) {
      List<MainCell.CellData> affordableList = getAffordableList(selectedType.id);

      selectFirstBuilding(affordableList);
      loadSortedLists();
    }
  }

  private Pair<List<MainCell.CellData>, List<MainCell.CellData>> sortedBuildingLists() {
    final Comparator<MainCell.CellData> comparator = UpgradeBuildingSelectPresenter::compareCells;
    final List<MainCell.CellData> affordable;
    final List<MainCell.CellData> unaffordable;
    // Sorts the member lists in place, so later reads by selectHabitatType see the sorted order.
    // With no type, both results are empty lists.
    if (selectedType != null) {
      affordable = getAffordableList(selectedType.id);
    } else {
      affordable = Collections.emptyList();
    }
    if (selectedType != null) {
      unaffordable = getUnaffordableList(selectedType.id);
    } else {
      unaffordable = Collections.emptyList();
    }
    Collections.sort(affordable, comparator);
    Collections.sort(unaffordable, comparator);
    return new Pair<>(affordable, unaffordable);
  }

  private void onListLoadStart(Disposable disposable) {
    if (view != null) {
      ((SelectBuildingTypeView) view).showLoading();
    }
  }

  private void onListLoadEnd() {
    if (view != null) {
      ((SelectBuildingTypeView) view).hideLoading();
    }
  }

  private void showSelection(Pair<List<MainCell.CellData>, List<MainCell.CellData>> result) {
    if (view != null && selectedType != null) {
      ((SelectBuildingTypeView) view).showBuildingSections(selectedBuildingId, result.first, result.second);
      ((SelectBuildingTypeView) view).showHabitatType(selectedType);
    }
  }

  private void loadUpgradeOptions() {
    // Queue-only filtering applies only while the feature is on. With the feature off and the
    // preference true, false is still passed.
    final boolean onlyQueued = massUpgradeEnabled && this.onlyQueued;

    DisposableUtils.clear(disposables);
    // Only level-1 buildings without an area, belonging to a habitat type the player has, are
    // checked. Pair::new joins each building with its count into the pair that addBuildingItem
    // expects. Counts can arrive in any order, because the lists are sorted later. Errors still
    // call refreshSelection so the cells added so far are shown.
    disposables.add(
        Observable.fromIterable((Iterable<Building>) (selection != null ? selection : new BuildingList(0)))
            .filter(building -> isUpgradeable(building))
            .flatMap(building -> checkUpgrade(onlyQueued, building), Pair::new)
            .subscribeOn(getSchedulers().backgroundScheduler())
            .observeOn(getSchedulers().mainScheduler())
            .doOnSubscribe(this::onBuildingsLoadStart)
            .doFinally(this::onBuildingsLoadEnd)
            .subscribe(
                this::addBuildingItem,
                error -> {
                  showError(error);
                  refreshSelection();
                },
                this::refreshSelection));
  }

  private void selectFirstBuilding(final List<MainCell.CellData> buildings) {
    if (!buildings.isEmpty()) {
      // A selected id already in the list is kept. Otherwise the first cell wins and its flags
      // reset the type. An empty list leaves both unchanged.
      if (buildings.stream().filter(b -> b.getIndex() == selectedBuildingId).findFirst().isPresent()) return;
      MainCell.CellData b = buildings.get(0);
      selectedBuildingId = b.getIndex();
      selectedType = PublicHabitat.Type.PublicType.fromId(b.getFlags());
    }
  }

  private void loadSortedLists() {
    DisposableUtils.clear(disposables);
    disposables.add(
        Single.fromCallable(this::sortedBuildingLists)
            .subscribeOn(getSchedulers().backgroundScheduler())
            .observeOn(getSchedulers().mainScheduler())
            .doOnSubscribe(this::onListLoadStart)
            .doFinally(this::onListLoadEnd)
            .subscribe(this::showSelection));
  }

  @Override
  public void onBuildingIdSelected(int id) {
    // Choosing a building hands the result back straight away.
    selectedBuildingId = id;
    onBack();
  }

  @Override
  public void onBack() {
    // Nothing is returned while no type is set.
    if (view != null && selectedType != null) {
      ((SelectBuildingTypeView) view).returnSelection(selectedType.id, selectedBuildingId);
    }
  }

  @Override
  public void selectHabitatType(PublicHabitat.Type.PublicType type) {
    this.selectedType = type;
    // Remembered per world and read back by upgradeBuilding on the next open.
    ResourceManager.getInstance()
        .getDefaultPreferences()
        .edit()
        .putInt("KEY_SELECTED_UPGRADE_BUILDING_HABITAT_TYPE_" + worldKey, type.id)
        .apply();

    List<MainCell.CellData> affordable = getAffordableList(type.id);
    // Switching types picks the first affordable building in the list's current order, or -1 when
    // there is none. The lists are then sorted and shown without reloading.
    selectedBuildingId = ArrayUtils.isEmpty(affordable) ? -1 : affordable.get(0).getIndex();

    loadSortedLists();
  }

  @Override
  public void upgradeBuilding(
      Context context,
      Session world,
      GameModel buildings,
      BuildingList selection,
      HabitatUtils.HabitatTypeFlags types,
      int maxItems,
      int selectedBuildingId) {
    // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is needed
    // before loading again.
    DisposableUtils.dispose(disposables);
    disposables = new CompositeDisposable();
    // The same presenter can be reused, so cells from a previous call are dropped here.
    clearLists();
    this.context = context;
    this.world = world;
    this.buildings = buildings;
    // world is dereferenced here and must be non-null.
    this.habitats = world.getPlayer().getHabitats2();
    this.selection = selection;
    this.maxItems = maxItems;
    this.worldKey = world.getToken();
    this.massUpgradeEnabled = GameSession2.getInstance().getDefaultValues().featureMassUpgradeFilter;

    final PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();

    onlyQueued = preferences.getBoolean(worldKey + "PREF_KEY_FREE_UPGRADE_QUEUE_ONLY", false);

    final int savedTypeId =
        preferences.getInt("KEY_SELECTED_UPGRADE_BUILDING_HABITAT_TYPE_" + worldKey, -1);

    // The saved type is used only if the player owns that habitat kind. For example, a saved
    // fortress id with types.fortress false falls through to types.getType(). Every branch keeps
    // the caller's building id and starts loadData.
    if (types.castle && savedTypeId == PublicHabitat.Type.PublicType.CASTLE.id) {
      this.selectedType = PublicHabitat.Type.PublicType.CASTLE;
      this.selectedBuildingId = selectedBuildingId;
      loadData();
    } else if (types.fortress && savedTypeId == PublicHabitat.Type.PublicType.FORTRESS.id) {
      this.selectedType = PublicHabitat.Type.PublicType.FORTRESS;
      this.selectedBuildingId = selectedBuildingId;
      loadData();
    } else if (types.city && savedTypeId == PublicHabitat.Type.PublicType.CITY.id) {
      this.selectedType = PublicHabitat.Type.PublicType.CITY;
      this.selectedBuildingId = selectedBuildingId;
      loadData();
    } else if (types.metropolis && savedTypeId == PublicHabitat.Type.PublicType.METROPOLIS.id) {
      this.selectedType = PublicHabitat.Type.PublicType.METROPOLIS;
      this.selectedBuildingId = selectedBuildingId;
      loadData();
    } else {
      this.selectedType = types.getType();
      this.selectedBuildingId = selectedBuildingId;
      loadData();
    }
  }

  private List<MainCell.CellData> getUnaffordableList(int type) {
    return type == PublicHabitat.Type.PublicType.CASTLE.id
        ? castleUnaffordable
        : type == PublicHabitat.Type.PublicType.FORTRESS.id
            ? fortressUnaffordable
            : type == PublicHabitat.Type.PublicType.CITY.id
                ? cityUnaffordable
                : metropolisUnaffordable;
  }

  private List<MainCell.CellData> getAffordableList(int type) {
    return type == PublicHabitat.Type.PublicType.CASTLE.id
        ? castleAffordable
        : type == PublicHabitat.Type.PublicType.FORTRESS.id
            ? fortressAffordable
            : type == PublicHabitat.Type.PublicType.CITY.id
                ? cityAffordable
                : metropolisAffordable;
  }

  private boolean isUpgradeable(Building building) {
    // Uses the same level-1, no-area rule as MassUpgradePresenter's default pick, and also
    // requires the building's habitat type among the player's habitats.
    return (building.getLevel() == 1
        && habitats != null
        && habitats.hasType(building.habitatType)
        && building.area == null);
  }

  private static int compareCells(MainCell.CellData a, MainCell.CellData b) {
    // Orders cells by getExtra through CompareUtils.
    return CompareUtils.compare(a.getExtra(), b.getExtra());
  }
}
