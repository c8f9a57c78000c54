package app.unit;

import app.log.Logger;
import io.reactivex.disposables.CompositeDisposable;
import app.errors.SchedulerProvider;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.model.collections.SpecialAbilityList;
import rxutil.DisposableUtils;
import mvp.MvpView;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.ModifierCalculationUtils;
import com.dorrefen.bk.model.server.Unit;

import java.util.Collections;
import java.util.List;

/**
 * Presenter for the unit detail screen. View updates are skipped until a view, unit and habitat
 * are all present, so calls before attach or bind do nothing.
 */
class UnitDetailPresenter implements UnitDetailPresenter2 {
  private final SchedulerProvider scheduler;
  private final ModifierList      modifiers = new ModifierList();
  private       Session           planet;
  private       OwnedHabitat      habitat;
  private       Unit              unit;
  private       List              abilities = Collections.emptyList();
  private       int[]             amounts   = new int[0];
  private SpecialAbilityList abilityProvider;
  private DefaultValues defaultValues;
  private GameModel gameState;
  private UnitDetailView          view;
  private CompositeDisposable subscription;

  UnitDetailPresenter(SchedulerProvider scheduler) {
    this.scheduler = scheduler;
  }

  /**
   * Abilities are passed as null when no ability provider was bound.
   */
  private void updateView() {
    if (view == null || unit == null || habitat == null) {
      return;
    }
    List abilityList = abilityProvider != null
        ? abilityProvider.filterByIds(unit.specialAbilityArray) : null;
    view.showSections(habitat, unit, abilityList, modifiers);
    updateRecruitButton();
  }

  private void loadModifiers() {
    // Clearing before adding keeps one modifier load in flight at a time, so an older result
    // cannot overwrite a newer one.
    DisposableUtils.clear(subscription);
    subscription.add(ModifierCalculationUtils.playerBuildingModifiers(
        scheduler, planet instanceof GameSession ? (GameSession) planet : null, gameState, habitat)
        .observeOn(scheduler.mainThread())
        .subscribe(this::onModifiersLoaded, this::showError));
  }

  /**
   * Delivered on the main thread. Modifiers are replaced rather than merged, so repeated loads
   * never duplicate entries.
   */
  private void onModifiersLoaded(ModifierCalculationUtils.PlayerBuildingsModifiersData data) {
    // Replace current modifiers
    modifiers.clear();
    modifiers.addAll(data.getBuildingsModifierList());
    abilities = data.getPlayerBuildings();
    amounts = data.getExtraHeroUnitIds();
    updateView();
  }

  /**
   * With no view attached, the error is logged instead of shown.
   */
  private void showError(Throwable throwable) {
    if (view != null) {
      view.onFailure(throwable);
    } else {
      Logger.tag("UnitDetailPresenter").error(throwable);
    }
  }

  private void updateRecruitButton() {
    if (view == null || habitat == null || unit == null || defaultValues == null) {
      return;
    }

    // The button shows only when the unit-view flag is on and at least one unit can be recruited,
    // either normally or with emeralds when that feature is on.
    boolean featureEnabled = habitat.getEmeraldRecruitableCount(unit, amounts, abilities) > 0 && defaultValues.featureEmerald;
    boolean canRecruit = habitat.getRecruitableCount(unit, modifiers, amounts) > 0;
    view.showRecruitButton(defaultValues.featureRecruitButtonInUnitView && (canRecruit || featureEnabled));
  }

  @Override
  public void onInfoClicked() {
    if (view != null && unit != null) {
      view.showUnit(unit);
    }
  }

  @Override
  public void setUnitData(
      Session planet,
      GameModel gameState,
      DefaultValues defaultValues,
      Unit unit,
      SpecialAbilityList abilityProvider) {

    this.defaultValues = defaultValues;

    // Disposing the old load before starting a new one means a result for a previously bound unit
    // never arrives after rebinding. Emptying the modifiers keeps old values off screen until
    // loading finishes.
    DisposableUtils.dispose(subscription);
    subscription = new CompositeDisposable();
    modifiers.clear();

    this.planet = planet;
    this.gameState = gameState;
    this.abilityProvider = abilityProvider;
    this.unit = unit;
    // The habitat is read once at bind time, so a later habitat change needs another bind.
    this.habitat = planet.getHabitatList();
    loadModifiers();
  }

  /** Loads the modifiers of the bound unit again; nothing happens before setUnitData. */
  @Override
  public void refresh() {
    if (subscription != null && habitat != null) {
      loadModifiers();
    }
  }

  @Override
  public void attachObserver(MvpView view) {
    setView((UnitDetailView) view);
  }

  public void setView(UnitDetailView view) {
    this.view = view;
  }

  @Override
  public void onDestroyView() {
    // The view is cleared first, so errors that arrive before disposal are logged rather than
    // shown.
    view = null;
    DisposableUtils.dispose(subscription);
  }
}
