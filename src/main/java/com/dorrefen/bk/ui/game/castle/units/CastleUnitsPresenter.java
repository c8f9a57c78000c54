/*
 * Shows the units of one building in an owned habitat as a categorized list, plus a chosen amount
 * for each unit. showTransitUnits resolves the building and starts reload. reload categorizes the
 * unit counts after switching to the getSecondWidget scheduler and returns them on the
 * getFirstWidget scheduler to onUnitsLoaded and then render. Loaded amounts become targetCounts,
 * while unitCounts is the current selection, which render compares with them.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.errors.SchedulerProvider;
import app.model.collections.GameModel;
import app.net.parse.RxNetHandlerFactory;
import rxutil.DisposableUtils;
import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.UnitUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

class CastleUnitsPresenter implements UnitsView2 {

  /* dependencies */
  private final SchedulerProvider scheduler;
  private OwnedHabitat habitat;
  private GameModel unitTypes;
  /**
   * Flipped by toggleSortOrder and passed to the view on each render.
   */
  private final AtomicBoolean expanded = new AtomicBoolean(false);

  private final SelectionCallback loader = new UnitsListLoader();
  /**
   * Current selection, unit id to amount, compared with targetCounts in render.
   */
  private SparseIntArray unitCounts = new SparseIntArray();
  /**
   * Amounts of the last loaded units; while this is empty, render shows no units.
   */
  private SparseIntArray targetCounts = new SparseIntArray();

  /* managed components */
  private Building building;
  private CategorizedUnits units = new CategorizedUnits();
  /**
   * Created only by showTransitUnits, so reload needs that call first.
   */
  private CompositeDisposable disposables;

  private RxNetHandlerFactory apiContext;
  private CategorizedUnitsView view;

  CastleUnitsPresenter(SchedulerProvider scheduler) {
    this.scheduler = scheduler;
  }

  /**
   * The counts are read now, not at subscription; loadForCounts and fetchUnits run on the
   * getSecondWidget scheduler.
   */
  private Maybe loadUnits() {
    final SparseIntArray unitCounts = UnitUtils.getDestructibleUnitCounts(this.habitat, this.building);
    return Maybe.fromCallable(() -> identity(unitCounts))
            .observeOn(scheduler.getSecondWidget())
            .flatMap(counts -> loadForCounts(counts));
  }

  /**
   * Failures go to onLoadError instead of the list.
   */
  private void reload() {
    DisposableUtils.clear(disposables);
    disposables.add(loadUnits()
            .observeOn(scheduler.getFirstWidget())
            .subscribe(units -> onUnitsLoaded((CategorizedUnits) units),
                    throwable -> onLoadError((Throwable) throwable)));
  }

  /**
   * Completion callback of showEmpty: drops the selection, plays a sound and reloads.
   */
  private void resetCounts() {
    this.unitCounts.clear();
    SoundManager.playReservationRejected();
    reload();
  }

  /**
   * Does nothing without a view; refreshUnits still runs when targetCounts is empty.
   */
  private void render() {
    if (view != null) {
      view.clearSelection();
      if (!ArrayUtils.isEmpty(targetCounts)) {
        view.setUnitSelected(UnitUtils.sumAmounts(targetCounts), countsUnchanged());
        final CategorizedUnits units = new CategorizedUnits();
        units.addAllCategories(this.units);
        view.showCategorizedUnits(units, unitCounts, expanded.get());
        view.showCount(UnitUtils.sumAmounts(unitCounts));
      }
      view.refreshUnits();
    }
  }

  private void onUnitsLoaded(CategorizedUnits units) {
    this.units = units;
    this.targetCounts = toCounts(units);
    render();
  }

  /**
   * Without unitTypes the result is an empty CategorizedUnits.
   */
  private MaybeSource loadForCounts(SparseIntArray targetCounts) {
    if (unitTypes == null) {
      return Maybe.fromCallable(CategorizedUnits::new);
    } else {
      return Maybe.fromCallable(() -> fetchUnits(targetCounts));
    }
  }

  /**
   * Falls back to logging when no view is attached, for example after onDestroyView.
   */
  private void onLoadError(Throwable throwable) {
    DialogView dialog = this.view;
    if (dialog != null) {
      dialog.onFailure(throwable);
    } else {
      Timber.tag("DiscussionDetailPresenter").e(throwable);
    }
  }

  private static SparseIntArray identity(SparseIntArray counts) {
    // used to lift an array into a lamda expression
    return counts;
  }

  /**
   * Only keys of targetCounts are checked, and get gives 0 for absent keys. Target {5:10} with
   * selection {5:10, 7:3} counts as unchanged, and with an empty selection it counts as changed.
   */
  private boolean countsUnchanged() {
    for (int i = 0; i < targetCounts.size(); i++) {
      int id = targetCounts.keyAt(i);
      if (unitCounts.get(id) != targetCounts.get(id)) {
        return false;
      }
    }
    return true;
  }

  private CategorizedUnits fetchUnits(SparseIntArray unitCounts) {
    return Unit.categorizeUnits(unitTypes, null, null, null, unitCounts, null);
  }

  /**
   * A unit id seen twice keeps its later amount.
   */
  private SparseIntArray toCounts(CategorizedUnits units) {
    SparseIntArray result = new SparseIntArray();
    for (final CategorizedUnits.Category category : units.getCategories()) {
      for (CategorizedUnits.Category.UnitEntry unit : category.getUnits()) {
        final int quantity = unit.getAmount();
        result.put(unit.getUnit().getId(), quantity);
      }
    }
    return result;
  }

  @Override
  public void setLoading(boolean loading) {
    // True selects every loaded amount through a copy, leaving targetCounts intact; false selects
    // nothing.
    unitCounts = loading ? ArrayUtils.copy(targetCounts) : new SparseIntArray();
    render();
  }

  @Override
  public void showUnits(SparseIntArray unitCounts) {
    // Keeps the given array itself as the selection.
    this.unitCounts = unitCounts;
    render();
  }

  @Override
  public void toggleSortOrder() {
    boolean newValue = !expanded.get();
    expanded.set(newValue);
    render();
  }

  @Override
  public void onDestroyView() {
    DisposableUtils.dispose(disposables);
    this.view = null;
  }

  @Override
  public void showTransitUnits(GameModel unitTypes, OwnedHabitat habitat, int buildingId) {
    this.unitTypes = unitTypes;
    DisposableUtils.dispose(disposables);
    disposables = new CompositeDisposable();
    this.habitat = habitat;
    building = habitat.resolveBuilding(unitTypes, buildingId);
    unitCounts.clear();
    reload();
  }

  @Override
  public void showEmpty() {
    // Needs habitat from showTransitUnits and sends nothing before onResult sets apiContext; on
    // completion resetCounts runs.
    SparseArray<SparseIntArray> defendingTroops = new SparseArray<>(1);
    defendingTroops.put(habitat.getId2(), this.unitCounts);
    if (apiContext != null) {
      loader.onSelected(
              apiContext,
              defendingTroops,
              this::resetCounts
      );
    }
  }

  @Override
  public void onResult(RxNetHandlerFactory context) {
    this.apiContext = context;
  }

  @Override
  public void attachObserver(MvpView contract) {
    setView((CategorizedUnitsView)contract);
  }

  public void setView(CategorizedUnitsView view) {
    this.view = view;
  }

}
