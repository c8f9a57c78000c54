/*
 * Runs the screen for sending or adjusting defensive support from an owned habitat to another
 * habitat, using fields shared with TransitPresenter. initialize resets state, resolves habitats,
 * player and transit, restores the saved percent and calls reloadSupportData. That gathers unit
 * amounts and five modifier id sources in parallel, rebuilds modifierSet and unitsState, then
 * calls refreshState on the main scheduler. refreshState updates the view, polls units every 500
 * ms while a transit exists and recalculates arrival. setSupportPercent and setSelectedUnits feed
 * changes back, and refresh sends the DEFENSE transit.
 */
package sendsupport;

import android.util.SparseIntArray;

import app.dranonix.DranoNixHelper;
import app.androidutil.SparseIntArrayUtilsKt;
import app.attack.CountryBenefitHelper;
import app.callback2.ResultCallback;
import app.combat.CombatUnitCache;
import app.combat.TransitPresenter;
import app.errors.SchedulerProvider;
import app.transit.TransitRequest;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.common.model.BkDeviceDate;

import dialog.DialogArgs;

import game.modifiers.HeroSelections;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rxutil.DisposableUtils;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

public class SupportPresenter extends TransitPresenter implements SupportView {
  private final SchedulerProvider scheduler;
  /**
   * Set from session.getHabitatList() rather than from either the own or the target habitat; it is
   * used only to ask whether the transit's battle is due.
   */
  private OwnedHabitat habitat2;
  private io.reactivex.disposables.CompositeDisposable unitsSubscription;
  private Player2 player;
  /**
   * Selected count from the last poll; resetState sets it to -1, so the first poll after a reset
   * passes hasUnitsChanged.
   */
  private int unitCount;
  private Transit transit;
  private io.reactivex.disposables.Disposable updateSubscription;

  private final ModifierList modifierSet = new ModifierList();
  private CategorizedUnits unitsState;

  /**
   * Maps unit id to the amount chosen for sending; zero amounts and units that disappear from the
   * habitat are pruned.
   */
  SparseIntArray selectedUnits = new SparseIntArray();

  private final CombatUnitCache supportCalculator = new CombatUnitCache();
  private PreferenceStore loaderCallback;

  /**
   * A value of 0 means unset, and initialize then loads the stored value for the target habitat.
   */
  private int supportPercent = 0;

  SupportPresenter(SchedulerProvider scheduler) {
    this.scheduler = scheduler;
  }

  private Maybe createUnitSource() {
    // The ids are read on the calling thread when the source is built, with -1 for a missing
    // habitat or player, so the background callable only uses these copies.
    int habitatId = habitatModel != null ? habitatModel.getId2() : -1;
    int playerId = player != null ? player.getId() : -1;
    return Maybe.fromCallable(() -> getHabitatBonuses(habitatId, playerId))
        .subscribeOn(scheduler.getSecondWidget());
  }

  private Maybe createBuildingBonusSource() {
    return Maybe.fromCallable(() -> getBuildingBonuses()).subscribeOn(scheduler.getSecondWidget());
  }

  private Maybe createPlayerBonusSource() {
    return Maybe.fromCallable(() -> getPlayerBonuses()).subscribeOn(scheduler.getSecondWidget());
  }

  private SparseIntArray getHabitatSupportMap(OwnedHabitat habitat) {
    // Only the first local unit group counts; with no habitat or no group the result is an empty
    // map, not null.
    HabitatUnitGroup localUnitGroup =
        habitat != null ? habitat.getLocalUnitGroups().getFirst() : null;
    return localUnitGroup != null ? localUnitGroup.getUnitAmounts() : new SparseIntArray();
  }

  private Maybe createSupportMapSource() {
    // The lambda's selectedUnits holds the habitat's unit amounts from getCurrentSupportMap, not
    // the selection field; categorizing runs on the background scheduler.
    return Maybe.fromCallable(() -> getCurrentSupportMap())
        .observeOn(scheduler.getSecondWidget())
        .flatMap((selectedUnits) -> createCategorizedUnitsSource(selectedUnits));
  }

  private void reloadSupportData() {
    // The alliance buff modifiers are built synchronously before the zip: the rows are empty
    // without a session, and the buffs are null without settings.
    List rows = sessionModel != null ? sessionModel.getDatabase().getAllianceModifiers()
                    : Collections.emptyList();
    List dranoNix =
        DranoNixHelper.createModifiers(
            settings != null ? settings.allianceBuffs : null, rows);
    // Maybe.zip needs all six sources; if any of them completes empty, computeUnits never runs and
    // the old unitsState and modifiers stay, yet the completable still completes and refreshState
    // runs. Lambda parameters follow source order, so the hero modifier ids from createUnitSource
    // arrive as habitatMods.
    io.reactivex.Completable local =
            Maybe.zip(
                        createSupportMapSource(),
                        createPlayerBonusSource(),
                        createUnitSource(),
                        createBuildingBonusSource(),
                        GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(
                                sessionModel,
                                settings,
                        sessionModel != null ? sessionModel.getPlayer().getPlayerBuildingArray()
                                : new String[0],
                                scheduler),
                        SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(
                            sessionModel,
                            settings,
                                sessionModel != null ? sessionModel.getPlayer().getPlayerSubscriptionArray()
                                : new String[0]
                    ,
                    scheduler),
                (units, playerMods, habitatMods, buildingMods, globalMods, additionalMods) ->
                        computeUnits(
                                dranoNix,
                    (CategorizedUnits)units,
                    (int[])playerMods,
                    (int[])habitatMods,
                    (int[])buildingMods,
                    globalMods,
                    additionalMods))
            .subscribeOn(scheduler.getSecondWidget())
            .flatMapCompletable((unitsAndSupport) -> emptyObservable((Boolean)unitsAndSupport));

    // Earlier reloads held in the composite are cleared before the new one is added;
    // unitsSubscription must already exist, which resetState ensures.
    DisposableUtils.clear(unitsSubscription);
    unitsSubscription.add(
        local
            .observeOn(scheduler.getFirstWidget())
            .subscribe(
                () -> refreshState(),
                (error) -> reportError(error)));
  }

  private MaybeSource createCategorizedUnitsSource(SparseIntArray selectedUnits) {
    // Without settings, a player or the own habitat there is nothing to categorize, so an empty
    // CategorizedUnits is emitted instead.
    return !(settings == null || player == null || habitatModel == null)
        ? Maybe.fromCallable(() -> buildCategorizedUnits(selectedUnits))
        : Maybe.fromCallable(() -> new CategorizedUnits());
  }

  /** Stores the support percent for the supported habitat. */
  private void saveSupportPercent() {
    // The key is the session token plus a fixed suffix, combined with the target habitat id (-1
    // for none); it matches the read in initialize.
    if (sessionModel != null) {
      // save into preferences
      PublicHabitat currentHabitat = habitat;
      supportCalculator.storeInt(
              loaderCallback,
              currentHabitat != null ? currentHabitat.getId2() : -1,
              sessionModel.getToken() + "synchronized-support-percent",
              supportPercent);
    }
  }

  private void confirmSupport(ResultCallback callback, TransitRequest.Params data) {
    // Saving first makes the chosen percent persist whenever a transit result arrives, before the
    // caller's callback runs.
    saveSupportPercent();
    callback.accept(data);
  }

  private Boolean computeUnits(
          List dranoNix,
      CategorizedUnits units,
      int[] playerModifiers,
      int[] habitatModifiers,
      int[] buildingModifiers,
      int[] globalModifiers,
      int[] additionalModifiers) {
    // Modifiers go in this order: global, player, additional, habitat, building. Ids that
    // settings.modifiers does not know are skipped, and the alliance buff modifiers are added
    // last.
    int[] modifierIds =
        ArrayUtils.concatAll(
            new int[][] {
              globalModifiers,
              playerModifiers,
              additionalModifiers,
              habitatModifiers,
              buildingModifiers
            });
    modifierSet.clear();
    for (int id : modifierIds) {
      Modifier modifier = settings != null ? settings.modifiers.findById(id) : null;
      if (modifier != null) {
        this.modifierSet.addObject(modifier);
      }
    }
    modifierSet.addAllObjects(dranoNix);
    unitsState = units;
    return true;
  }

  private void reportError(Throwable t) {
    if (view != null) {
      ((SupportViewContract)view).onFailure(t);
    } else {
      timber.log.Timber.tag("SendSupportPresenter").e(t);
    }
  }

  private void showUnits(CategorizedUnits units) {
    unitCount = units.getSelectedCount();
    if (view != null) {
      ((SupportViewContract)view).showCategorizedUnits(units, selectedUnits);
    }
    // Polling stops once the selected count equals the total, for example 12 of 12 units; a later
    // refreshState with a transit starts it again.
    if (units.getSelectedCount() == units.getTotalCount()) {
      cancelUpdates();
    }
  }

  private static io.reactivex.CompletableSource emptyObservable(Boolean e) {
    return io.reactivex.Completable.complete();
  }

  private void removeMissingSelections(CategorizedUnits units) {
    // Walks backwards because deleting a key shifts the indexes of later entries.
    for (int index = selectedUnits.size() - 1; index >= 0; index--) {
      int id = selectedUnits.keyAt(index);
      if (!units.hasUnitWithId(id)) {
        selectedUnits.delete(id);
      }
    }
  }

  /**
   * Runs at the start of initialize, so a reused presenter drops polling, pending loads,
   * selections, calculator results and modifiers left from before.
   */
  private void resetState() {
    cancelUpdates();
    DisposableUtils.dispose(unitsSubscription);
    unitsSubscription = new io.reactivex.disposables.CompositeDisposable();
    selectedUnits = new SparseIntArray();
    pendingDate = null;
    unitCount = -1;
    supportCalculator.reset();
    modifierSet.clear();
  }

  private void refreshState() {
    // Needs the view, the own habitat and the target; zero amounts are pruned first, so the
    // selection size in updateView counts only units actually chosen.
    if (view != null && habitatModel != null && habitat != null) {

      // "clean up"
      SparseIntArrayUtilsKt.removeZeroValues(selectedUnits);

      updateView();

      // Polling runs only for an existing transit, and startUpdates restarts it each time.
      if (transit != null) {
        startUpdates();
      }

      scheduleUpdate();
    }
  }

  private void applyDefenseSupport(int percent) {
    // The calculator derives a defense split of unitsState at the given percent, and copyInto
    // applies that split to selectedUnits.
    SparseIntArray supportSplit =
        supportCalculator.calculateLosses(
                unitsState,
            "Defense",
                percent);

    SparseIntArrayUtilsKt.copyInto(selectedUnits, supportSplit);
  }

  private void updateView() {
    // Transit info is fetched before the early return; when it is non-null, only the habitat and
    // the progress state are shown, and the unit, percent and transit controls are skipped.
    DialogArgs info = getTransitInfo();
    if (view == null || habitat == null) return;

    ((SupportViewContract)view).hideProgress();

    ((SupportViewContract)view)
        .showHabitat(
            habitat, info);

    if (info == null && unitsState != null) {
      // True until the calculator has computed a split, so that the saved percent is applied on an
      // update where no split exists yet.
      boolean isPendingCalculationUnits = !supportCalculator.isCalculated();
      // The percent control needs the multi-selection flag, an existing transit and some usable
      // defense units.
      boolean featureUnitMultiSelection =
          defaultValues != null
              && defaultValues.featureUnitsMultiSelection
              && transit != null
              && supportCalculator.hasUsableUnits(
                  unitsState, "Defense");

      if (featureUnitMultiSelection) {
        ((SupportViewContract)view).showSupportPercent(supportPercent);
      }

      ((SupportViewContract)view).showUnitCounts(unitsState, selectedUnits);

      // With no transit, isDue is false, so the support shows as awaiting and sending stays
      // disabled.
      boolean isDue =
          transit != null
              && player != null
              && habitat2 != null
              && transit.isBattleDue(player, habitat2);
      boolean isAwaitingSupport = transit == null || !isDue;
      ((SupportViewContract)view).showTransit(transit, isAwaitingSupport);

      ((SupportViewContract)view).showSupportEnabled(isDue);
      if (isPendingCalculationUnits && featureUnitMultiSelection) {
        applyDefenseSupport(supportPercent);
      }
    }
    ((SupportViewContract)view).showProgress();
    ((SupportViewContract)view)
        .setProgressVisible(selectedUnits.size() > 0);
  }

  private void onUpdateError(Throwable throwable) {
    cancelUpdates();
  }

  /**
   * The tick value is unused; each tick reloads and categorizes the habitat's current units.
   */
  private MaybeSource fetchSupportMap(Long aLong) {
    return createSupportMapSource();
  }

  private CategorizedUnits filterMissingUnits(CategorizedUnits units) {
    removeMissingSelections(units);
    return units;
  }

  private boolean hasUnitsChanged(CategorizedUnits units) {
    // Passes when the selected count differs from the last shown count, or when unitCount is still
    // -1.
    return unitCount != units.getSelectedCount() || unitCount == -1;
  }

  private void cancelUpdates() {
    DisposableUtils.dispose(updateSubscription);
  }

  private void startUpdates() {
    if (transit == null || habitat == null || habitatModel == null) return;

    // Cancelling first keeps a single 500 ms poll running.
    cancelUpdates();
    // Ticks that downstream cannot accept are dropped; errors cancel polling and end in the empty
    // error consumer, so they never reach reportError.
    updateSubscription =
        io.reactivex.Flowable.interval(500L, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .subscribeOn(scheduler.getSecondWidget())
            .flatMapMaybe((tick) -> fetchSupportMap(tick))
            .map((units) -> filterMissingUnits((CategorizedUnits)units))
            .filter((units) -> hasUnitsChanged((CategorizedUnits)units))
            .observeOn(scheduler.getFirstWidget())
            .doOnNext((units) -> showUnits((CategorizedUnits)units))
            .doOnComplete(() -> cancelUpdates())
            .doOnError((error) -> onUpdateError((Throwable)error))
            .subscribe((units) -> {}, (error) -> {});
  }

  private void scheduleUpdate() {
    long duration = calculateSupportDuration();
    recalculate(duration);
  }

  private long calculateSupportDuration() {
    // Travel duration for the selected units from the own habitat to the target, using the
    // collected modifiers; 0 until both habitats are known.
    return habitatModel != null && habitat != null
        ? BuildTimeUtils.calculateGroupDuration(
            selectedUnits, habitatModel, habitat, modifierSet, "DEFENSE")
        : 0;
  }

  private BkDeviceDate getSupportEndDate() {
    long duration = calculateSupportDuration();
    return getArrivalDate(duration);
  }

  // private helpers
  private int[] getBuildingBonuses() {
    return CountryBenefitHelper.Companion.getCountryBenefitIds(habitatModel, sessionModel, settings);
  }

  private int[] getHabitatBonuses(int habitatId, int playerId) {
    return HeroSelections.getModifierIds(sessionModel, settings, habitatId, playerId);
  }

  private int[] getPlayerBonuses() {
    return RegionBuildingDetails.DetailHelper.collectBuildingIds(habitatModel, sessionModel, settings);
  }

  private SparseIntArray getCurrentSupportMap() {
    return getHabitatSupportMap(habitatModel);
  }

  private CategorizedUnits buildCategorizedUnits(SparseIntArray selectedUnits) {
    // Uses modifierSet as it is now, so the categorization reflects the last completed reload.
    return Unit.categorizeUnits(settings, player, habitatModel, transit, selectedUnits, modifierSet);
  }

  // protocol implementation
  @Override
  public void refresh() {
    timber.log.Timber.tag("SendSupportPresenter").d(selectedUnits.toString());

    // Sends only when the request handler, both habitats, the wrapped callback and the view are
    // all present; otherwise nothing happens, not even the sound.
    if (handlerFactory != null
        && habitatModel != null
        && habitat != null
        && transitCallback != null
        && view != null) {
      // The arrival date is derived from the current selection's travel duration.
      TransitRequest.Builder builder =
          TransitRequest.Builder.create(habitatModel.getId2(), habitat.getId2(), true)
              .withTransit(transit)
              .units(selectedUnits)
              .arrivalDate(getSupportEndDate());

      requests.sendTransit(handlerFactory, Transit.Type.DEFENSE.id, builder.build(), transitCallback);
      SoundManager.playSendSupport();
    }
  }

  @Override
  public long getTransitTimeSeconds() {
    // Without both habitats and a player, the last computed currentTime is returned unchanged.
    if (habitatModel != null && habitat != null && player != null) {
      currentTime = BuildTimeUtils.calculateGroupDuration(
          selectedUnits, habitatModel, habitat, modifierSet, "DEFENSE");
    }
    return currentTime;
  }

  @Override
  public void initialize(
      GameModel gameModel,
      DefaultValues defaults,
      Session session,
      PreferenceStore storage,
      int ownHabitatId,
      int habitatId,
      String transitId,
      BkDeviceDate startTime,
      BkDeviceDate currentTime,
      ResultCallback transitCallback) {
    super.setup(session, defaults, gameModel);

    resetState();

    // An id of 0 means no target habitat; an own habitat id of 0 falls back to
    // session.getHabitatList().
    PublicHabitat habitat2 =
        habitatId != 0 ? session.getDatabase().getPublicHabitat(habitatId) : null;
    Player2 player = session.getPlayer();
    OwnedHabitat ownHabitat =
        ownHabitatId != 0
            ? player.getHabitats2().findById(ownHabitatId)
            : session.getHabitatList();
    // A null id leaves transit null, which disables polling and the percent control.
    Transit transit = transitId != null ? session.getDatabase().getTransit(transitId) : null;

    // the support percentage option persistent thing
    this.loaderCallback = storage;

    this.habitat2 = session.getHabitatList();
    this.player = player;
    this.habitatModel = ownHabitat;
    this.habitat = habitat2;
    // The caller's callback is wrapped so that the support percent is saved before the result is
    // forwarded.
    this.transitCallback = (data1) -> confirmSupport(transitCallback, (TransitRequest.Params)data1);
    this.transit = transit;
    this.startDate = startTime;
    this.endDate = currentTime;

    int habitatSupportKey = habitat != null ? habitat.getId2() : -1;
    // Only an unset percent is loaded from storage; resetState does not clear supportPercent, so a
    // value from an earlier initialize is kept.
    if (supportPercent == 0)
      supportPercent =
              supportCalculator.getStoredInt(
                      storage,
                      habitatSupportKey,
                      session.getToken() + "synchronized-support-percent");

    reloadSupportData();
  }

  // new methods for the support percentage thing
  @Override
  public void setSupportPercent(int value) {
    // The split is applied before refreshState, so the view and the arrival time both see the new
    // selection.
    supportPercent = value;
    applyDefenseSupport(supportPercent);
    refreshState();
  }

  @Override
  public void setSelectedUnits(SparseIntArray data) {
    selectedUnits = ArrayUtils.copy(data);

    // reset the pending date
    if (selectedUnits.size() == 0) {
      pendingDate = null;
    }
    refreshState();
  }

  @Override
  public void onDestroyView() {
    // With the callback nulled, refresh sends nothing; polling and any pending reload are then
    // disposed before the parent tears down.
    transitCallback = null;
    cancelUpdates();
    DisposableUtils.dispose(unitsSubscription);
    super.onDestroyView();
  }
}
