/*
 * Loads the units available in the player's habitats and resolves a limit for each unit and the
 * selected habitat type. A limit comes from the preferences, or from the server's mass recruitment
 * default when none is saved. initialize restores the last selected type, fetches units and
 * computes limits, then passes them to the view. selectHabitatType recomputes only the limits for
 * the already fetched units. saveUnitLimit writes one value. getLimitForUnit reads through the
 * same key scheme without a presenter.
 */
package app.units.limit;

import rxutil.DisposableUtils;
import io.reactivex.disposables.CompositeDisposable;
import android.util.SparseIntArray;

import app.errors.SchedulerProvider;
import app.model.collections.UnitList;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.HashMap;
import java.util.Map;

public class UnitsLimitPresenterImpl extends AbstractBackgroundPresenter implements
    UnitsLimitPresenter {

  /**
   * Entries are replaced per unit on each computation but never removed.
   */
  private final Map<Unit, SparseIntArray> unitLimits = new HashMap<>();
  private final PreferenceStore limitPrefs = ResourceManager.getInstance().getDefaultPreferences();
  private final GameSession2 valuesStore = GameSession2.getInstance();
  private HabitatCollection habitat;
  private PublicHabitat.Type.PublicType habitatType;
  private UnitList unitList;
  private String settingsKey;

  UnitsLimitPresenterImpl(SchedulerProvider schedulerProvider) {
    super(schedulerProvider);
  }

  private void computeUnitLimits() {
    DefaultValues defaultValues = valuesStore.getDefaultValues();
    // Each listed unit gets a new array holding only the current type's limit, sized to the number
    // of habitat types.
    for (Unit unit : (Iterable<Unit>) unitList) {
      int habitatIdForMassRecruitmentDefaults = defaultValues
          .getMassRecruitmentLimit(habitatType, unit);
      // A saved value wins; without one, the server default for this type and unit is used.
      int limit = limitPrefs.getInt(limitKey(unit.getId()), habitatIdForMassRecruitmentDefaults);
      SparseIntArray sparseIntArray = new SparseIntArray(PublicType.values().length);
      sparseIntArray.put(habitatType.id, limit);
      unitLimits.put(unit, sparseIntArray);
    }
  }

  private String limitKey(int unitId) {
    // Example: unit id 7 with type id 2 gives
    // KEY_DISBAND_LEFT_UNITS_LIMIT_BY_UNIT_ID_7KEY_FOR_HABITAT_TYPE_ID_2. getLimitForUnit builds
    // the same string, so the two must stay identical.
    return "KEY_DISBAND_LEFT_UNITS_LIMIT_BY_UNIT_ID_" + unitId +
        "KEY_FOR_HABITAT_TYPE_ID_" + habitatType.id;
  }

  /**
   * Reads the same saved-or-default limit as computeUnitLimits, for callers without a presenter.
   */
  public static int getLimitForUnit(Unit unit, PublicType habitatType) {
    DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    int habitatIdForMassRecruitmentDefaults = defaultValues
        .getMassRecruitmentLimit(habitatType, unit);
    String limitKey = "KEY_DISBAND_LEFT_UNITS_LIMIT_BY_UNIT_ID_" + unit.getId() +
        "KEY_FOR_HABITAT_TYPE_ID_" + habitatType.id;
    return ResourceManager.getInstance().getDefaultPreferences()
        .getInt(limitKey, habitatIdForMassRecruitmentDefaults);
  }

  private UnitList fetchUnits() {
    // Keeps only the game units that the given habitat collection can hold.
    return valuesStore.getGameState().units.filterByHabitatUnits(habitat);
  }

  private void reloadUnits() {
    unitList = fetchUnits();
    computeUnitLimits();
  }

  private void notifyView() {
    // Results arriving after the view is gone are dropped.
    if (view != null) {
      ((UnitsLimitView) view).showLimits(habitatType, unitLimits, unitList);
    }
  }

  @Override
  public void initialize(HabitatCollection habitat, HabitatUtils.HabitatTypeFlags flags,
      String settingsKey) {
    this.habitat = habitat;
    this.settingsKey = settingsKey;
    // Pending work from an earlier initialize is disposed before new work starts.
    DisposableUtils.dispose(disposables);
    disposables = new CompositeDisposable();
    // When nothing is saved, the default -1 is read, and the chain below falls back to the flags.
    int habitatTypeId = ResourceManager.getInstance().getDefaultPreferences().getInt(
        "KEY_SELECTED_UNIT_LEFT_LIMIT_HABITAT_TYPE_" + this.settingsKey, -1);

    // restore the last selected type if it is still available, else use the default one
    if (flags.castle && habitatTypeId == PublicType.CASTLE.id) {
      habitatType = PublicType.CASTLE;
    } else if (flags.fortress && habitatTypeId == PublicType.FORTRESS.id) {
      habitatType = PublicType.FORTRESS;
    } else if (flags.city && habitatTypeId == PublicType.CITY.id) {
      habitatType = PublicType.CITY;
    } else if (flags.metropolis && habitatTypeId == PublicType.METROPOLIS.id) {
      habitatType = PublicType.METROPOLIS;
    } else {
      // A saved type the player no longer owns is ignored here.
      habitatType = flags.getType();
    }

    executeInBackgroundWithProgress(this::reloadUnits, this::notifyView);
  }

  @Override
  public void selectHabitatType(PublicType habitatType) {
    // Selecting the current type does nothing, so nothing is saved or recomputed.
    if (!this.habitatType.equals(habitatType)) {
      this.habitatType = habitatType;

      ResourceManager.getInstance().getDefaultPreferences().edit()
          .putInt("KEY_SELECTED_UNIT_LEFT_LIMIT_HABITAT_TYPE_" + this.settingsKey,
              habitatType.id)
          .apply();

      // Units are not fetched again, because they depend on the habitat collection and not on the
      // type.
      executeInBackgroundWithProgress(this::computeUnitLimits, this::notifyView);
    }
  }

  @Override
  public void saveUnitLimit(Unit unit, Integer limit) {
    SparseIntArray sparseIntArray = unitLimits.get(unit);
    sparseIntArray = (sparseIntArray == null ? new SparseIntArray() : sparseIntArray);
    sparseIntArray.put(habitatType.id, limit);
    // The value is stored under the key of the currently selected type.
    limitPrefs.edit().putInt(limitKey(unit.getId()), limit).apply();
  }
}
