package recruit;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.conquer.UnitsAndResourcesLimitPresenter;
import app.errors.SchedulerProvider;

import java.util.List;

import massaction2.BaseMassActionPresenter;

/**
 * Picks one unit type and the habitats that can afford at least one of it. Submitting sends the
 * recruit request of the single-habitat recruit screen (NetworkApi.buildUnit) for each selected
 * habitat, with the count that habitat can afford.
 */
class RecruitUnitsMassActionPresenter extends BaseMassActionPresenter implements RecruitUnitsPresenter {
    private static final int[] NO_EXTRA_UNIT_IDS = new int[0];

    private final SparseIntArray recruitableByHabitatId = new SparseIntArray();
    private int selectedUnitId;
    private Unit selectedUnit;

    RecruitUnitsMassActionPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * The number of the selected unit the habitat's resources pay for, never negative; 0 with no
     * unit. A unit that the server gives a mass recruitment limit for the habitat's type is capped
     * at the limit that the unit picker's limits set (by default the server's).
     */
    private int getCountFor(OwnedHabitat habitat) {
        if (selectedUnit == null) {
            return 0;
        }
        int count = Math.max(0, habitat.getMaxTrainableUnits(selectedUnit, getSelectedModifiers(habitat), NO_EXTRA_UNIT_IDS));
        return GameSession2.getInstance().getDefaultValues().getMassRecruitmentLimit(habitat.getPublicType(), selectedUnit) > 0
                ? Math.min(count, UnitsAndResourcesLimitPresenter.loadUnitLimit(selectedUnit, habitat.getPublicType())) : count;
    }

    private void updateSelectedUnit() {
        selectedUnit = units == null ? null : (Unit) units.findById(selectedUnitId);
        if (selectedUnit == null) {
            // Falls back to the first unit, or to -1 when none exist.
            selectedUnit = units != null && !units.isEmpty() ? (Unit) units.getAt(0) : null;
            selectedUnitId = selectedUnit == null ? -1 : selectedUnit.getId();
            persistSelectedUnit();
        }
    }

    private void fillRecruitableCounts() {
        recruitableByHabitatId.clear();
        for (OwnedHabitat habitat : copyAvailableHabitats()) {
            recruitableByHabitatId.put(habitat.getId2(), getCountFor(habitat));
        }
    }

    @Override
    public void refreshSelection() {
        if (view != null) {
            persistSelectedUnit();
            ((RecruitUnitsMassActionView) view).showUnitPicker(selectedUnitId);
        }
    }

    @Override
    public void submitRecruit() {
        ServerRequestHandler handler = listener == null ? null : listener.getRequestHandler();
        if (handler == null || selectedUnit == null) {
            return;
        }
        java.util.Queue<NetworkAction> recruits = new java.util.ArrayDeque<>();
        for (OwnedHabitat habitat : getSelectedHabitats()) {
            int count = getCountFor(habitat);
            if (count > 0) {
                // No payment and no gemstone: the plain recruit of the single-habitat screen.
                recruits.add(NetworkApi.buildUnit(habitat, false, selectedUnit, count, -1, false));
            }
        }
        recruit(handler, recruits);
    }

    /**
     * Sends the habitats' recruits one after another: each answer carries the whole session and is applied as it comes,
     * so a recruit sent while another is under way could be answered first and then overwritten by the other's older
     * answer.
     */
    private void recruit(ServerRequestHandler handler, java.util.Queue<NetworkAction> recruits) {
        NetworkAction next = recruits.poll();
        if (next != null) {
            handler.requestWithSuccess(next, response -> {
                publishSelection();
                recruit(handler, recruits);
            });
        }
    }

    @Override
    public void selectUnit(int unitId, boolean forceReload) {
        if (selectedUnitId == unitId && !forceReload) {
            return;
        }
        int firstUnitId = units == null || units.isEmpty() ? -1 : ((Unit) units.getAt(0)).getId();
        selectedUnitId = unitId == -1 ? firstUnitId : unitId;
        recruitableByHabitatId.clear();
        persistSelectedUnit();
        reloadData();
    }

    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();
        // Units are loaded before restoring, since the default id comes from the first unit.
        units = gameData == null ? null : gameData.units;
        recruitableByHabitatId.clear();
        restoreSelectedUnit();
        updateSelectedUnit();
    }

    @Override
    protected void onLoadStarted() {
        super.onLoadStarted();
        fillRecruitableCounts();
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            int selectedAmount = 0;
            for (OwnedHabitat habitat : getSelectedHabitats()) {
                selectedAmount += getCountFor(habitat);
            }
            ((RecruitUnitsMassActionView) view).showSections(copyAvailableHabitats(), selectedHabitatIds, selectedUnit,
                    recruitableByHabitatId, selectedAmount, resourceRows, unitRows, flaggedIds);
            updateTabState();
        }
    }

    @Override
    protected void onDataRefreshed() {
        super.onDataRefreshed();
        // A data refresh drops the habitat selection.
        selectedHabitatIds.clear();
    }

    protected void restoreSelectedUnit() {
        if (preferences != null) {
            int defaultUnitId = units == null || units.isEmpty() ? -1 : ((Unit) units.getAt(0)).getId();
            selectedUnitId = preferences.getInt(getSelectedUnitKey(), defaultUnitId);
        }
        super.restoreSelection();
    }

    protected void persistSelectedUnit() {
        if (preferences != null) {
            preferences.edit().putInt(getSelectedUnitKey(), selectedUnitId).apply();
        }
        super.persistSelection();
    }

    @Override
    protected void onHabitatBound(OwnedHabitat habitat) {
        recruitableByHabitatId.put(habitat.getId2(), getCountFor(habitat));
    }

    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        return getCountFor(habitat) > 0;
    }

    private String getSelectedUnitKey() {
        return "RECRUIT_UNITS_MA_SELECTED_UNIT_" + keySuffix;
    }
}
