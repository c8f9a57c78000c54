/*
 * Holds the state of the mass disband screen for one unit type at a time. A habitat's amount to
 * disband is its stock of the selected unit above that unit's limit for the habitat's type.
 * Habitats with nothing above the limit are filtered out, and the total covers the selected
 * habitats. The chosen unit id is stored in preferences, restored on each load and reset when
 * another unit is picked. submitDisband sends one request for every selected habitat with a
 * positive amount.
 */
package app.disband;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Unit;

import app.effects.TriggeredEffectList;
import app.errors.SchedulerProvider;
import org.greenrobot.eventbus.EventBus;
import app.net.parse.ActionDictionaryBuilder;
import android.util.Pair;
import app.units.limit.UnitsLimitPresenterImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import massaction2.BaseMassActionPresenter;

class DisbandUnitsMassActionPresenter extends BaseMassActionPresenter implements DisbandUnitsPresenter {
    /**
     * Maps habitat id to its disband amount from getCountFor, and the habitats section reads it
     * for each row.
     */
    private final SparseIntArray selectedUnitIdsByHabitatIds = new SparseIntArray();
    private final UnitRequester unitRequester;
    private int selectedUnitId;
    private Unit selectedUnit;
    private int selectedUnitsAmount;


    DisbandUnitsMassActionPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
        unitRequester = new NetworkUnitRequester();
    }

    private void resetSelectedUnitsAmount() {
        selectedUnitsAmount = 0;
        for (OwnedHabitat selectedHabitat : getSelectedHabitats()) {
            selectedUnitsAmount+=getCountFor(selectedHabitat);
        }
    }

    private Map collectUnitsForDestroyByHabitats() {
        List<OwnedHabitat> selectedHabitats = getSelectedHabitats();
        Map unitsForRevoltByHabitats = new HashMap(selectedHabitats.size());
        for (OwnedHabitat habitat : selectedHabitats) {
            int count = getCountFor(habitat);
            // A habitat with nothing above the limit, or with no resolved unit, is left out of the
            // request.
            if (count > 0 && selectedUnit != null){
                unitsForRevoltByHabitats.put(habitat, Pair.create(selectedUnit.getId(), count));
            }
        }
        return unitsForRevoltByHabitats;
    }

    private String buildDisbandUrl() {
        Map unitsForDestroyByHabitats = collectUnitsForDestroyByHabitats();
        return new ActionDictionaryBuilder().build(unitsForDestroyByHabitats);
    }

    /**
     * Example: 120 of the selected unit against a limit of 100 gives 20, while 80 against 100
     * gives 0 rather than -20. Only the first local unit group is counted, and with no selected
     * unit the limit is 0, so the whole stock counts.
     */
    private int getCountFor(OwnedHabitat habitat) {
        int totalUnitCapacity = getUnitCapacity(habitat);
        HabitatUnitGroup habitatUnitGroup = habitat.getLocalUnitGroups().getFirst();
        int unitsInHabitat = habitatUnitGroup == null ? 0 : habitatUnitGroup.getUnitAmounts().get(selectedUnitId);
        int count = unitsInHabitat - totalUnitCapacity;
        return Math.max(0,count);
    }

    private void updateSelectedUnit() {
        selectedUnit = findSelectedUnit();
        if (selectedUnit == null) {
            // A stored id that is not among the units falls back to the first unit, or to -1 when
            // there are no units, and the result is saved again.
            selectedUnit = units != null && !units.isEmpty() ? (Unit) units.getAt(0) : null;
            selectedUnitId = selectedUnit == null ? -1 : selectedUnit.getId();
            persistSelectedUnit();
        }
    }

    private void fillSelectedHabitatIdSet() {
        selectedUnitIdsByHabitatIds.clear();
        for (OwnedHabitat habitat : copyAvailableHabitats()) {
            if (matchesFilter(habitat)) {
                selectedUnitIdsByHabitatIds.put(habitat.getId2(), getCountFor(habitat));
            }
        }
    }

    @Override
    public void refreshSelection() {
        if (view != null) {
            persistSelectedUnit();
            ((DisbandUnitsMassActionView) view).showUnitPicker(selectedUnitId);
        }
    }

    @Override
    public void submitDisband() {
        if (listener != null) {
            unitRequester.sendRequest(listener, buildDisbandUrl(), response -> onCompletedRevolt((BkServerResponse) response));
        }
    }

    @Override
    public void selectUnit(int unitId, boolean backResultModified) {
        // Picking the same unit again does nothing unless the picker reports a change.
        if (selectedUnitId == unitId && !backResultModified) {
            return;
        }
        int firstUnitId = units == null || units.isEmpty() ? -1 : ((Unit) units.getAt(0)).getId();
        // -1 means no choice and becomes the first unit's id, or stays -1 when there are no units.
        selectedUnitId = unitId == -1 ? firstUnitId : unitId;
        selectedUnitIdsByHabitatIds.clear();
        selectedUnitsAmount = 0;
        persistSelectedUnit();
        reloadData();
    }

    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();

        // Units are narrowed to those the habitats hold. The restore and update that follow must
        // come after this, since the default id and the fallback both read this list.
        units = gameData == null ? null : gameData.units.filterByHabitatUnits(habitats);
        selectedUnitIdsByHabitatIds.clear();
        selectedUnitsAmount = 0;
        restoreSelectedUnit();
        updateSelectedUnit();
    }

    @Override
    protected void publishSelection() {
        super.publishSelection();
        // After a completed disband this also posts a TriggeredEffectList to EventBus subscribers.
        EventBus.getDefault().post(new TriggeredEffectList());
    }

    @Override
    protected void onLoadStarted() {
        super.onLoadStarted();
        // The amounts for matching habitats and the total over selected habitats are recomputed at
        // every load start.
        fillSelectedHabitatIdSet();
        resetSelectedUnitsAmount();
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            ((DisbandUnitsMassActionView) view).showSections(copyAvailableHabitats(), selectedHabitatIds, selectedUnit, selectedUnitIdsByHabitatIds, selectedUnitsAmount, resourceRows, unitRows, flaggedIds);
            updateTabState();
        }
    }

    @Override
    protected void onDataRefreshed() {
        super.onDataRefreshed();
        selectedHabitatIds.clear();
    }

    protected void restoreSelectedUnit() {
        if (preferences != null) {
            String selectedUnitIdKey = getSelectedUnitKey();
            int defaultUnitId = units == null || units.isEmpty() ? -1 : ((Unit) units.getAt(0)).getId();
            selectedUnitId = preferences.getInt(selectedUnitIdKey, defaultUnitId);
        }
        super.restoreSelection();
    }

    protected void persistSelectedUnit() {
        if (preferences != null) {
            String selectedUnitIdKey = getSelectedUnitKey();
            preferences.edit().putInt(selectedUnitIdKey, selectedUnitId).apply();
        }
        super.persistSelection();
    }

    @Override
    protected void onHabitatBound(OwnedHabitat habitat) {
        selectedUnitIdsByHabitatIds.put(habitat.getId2(), getCountFor(habitat));
    }

    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        // Habitats with nothing above the limit are hidden from the list.
        return getCountFor(habitat) > 0;
    }

    private Unit findSelectedUnit() {
        return units == null ? null : (Unit) units.findById(selectedUnitId);
    }

    private int getUnitCapacity(OwnedHabitat habitat) {
        if (selectedUnit == null) {
            return 0;
        }
        return UnitsLimitPresenterImpl.getLimitForUnit(selectedUnit, habitat.getPublicType());
    }

    private String getSelectedUnitKey() {
        // keySuffix keeps a separate stored choice for each suffix.
        return "DISBAND_UNITS_MA_SELECTED_UNIT_" + keySuffix;
    }

    private void onCompletedRevolt(BkServerResponse bkServerSubmitUnitOrdersResponse) {
        publishSelection();
    }
}
