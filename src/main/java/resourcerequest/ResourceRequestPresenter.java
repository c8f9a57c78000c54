/*
 * Presenter for requesting one resource from many owned habitats into the home habitat, carried by
 * one chosen unit type. Loading caches that unit, taken from preferences or from an automatically
 * found transport unit, and caches the home habitat's free capacity as the amount limit. Each
 * bound habitat records its maximum, the lesser of its stock and its carry capacity. Selection
 * changes keep a running total of those maxima and a ratio that scales them down to the limit.
 * distributeAmounts turns the ratio into per-habitat amounts and unit counts, which updateView
 * displays and sendDistribution sends; the server response reloads the view.
 */
package resourcerequest;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.UnitUtils;
import com.dorrefen.bk.view.BkValuesView.ValueItem;

import app.errors.RequestData;
import app.errors.SchedulerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import massaction2.BaseMassActionPresenter;

import app.net.parse.RxNetHandlerFactory;

import game.text.TextFormats;

import android.util.Pair;

public class ResourceRequestPresenter extends BaseMassActionPresenter implements ResourcesMassActionPresenter {

    /**
     * Habitat id to {amount, units}; rebuilt by distributeAmounts and read both by the habitat
     * section and by sendDistribution, which skips any value that is not exactly two ints.
     */
    private final SparseArray distributions = new SparseArray<int[]>();
    /**
     * Habitat id to that habitat's maximum sendable amount; SparseIntArray.get yields 0 for a
     * habitat that was never bound.
     */
    private final SparseIntArray maxAmounts = new SparseIntArray();

    private final RequestSender requestSender = new NetworkRequestSender();

    /**
     * -1 means no resource or unit has been chosen yet.
     */
    private int resourceId = -1;
    private int unitId = -1;
    private Resource currentResource;
    private GameResource selectedResource;
    private Unit selectedUnit;
    private int unitCount;
    private int amountTotal;
    /**
     * Sum of the maxima of the currently selected habitats, kept up to date by onSelectionChanged.
     */
    private int selectedTotal;
    private int amountLimit;
    /**
     * Fraction of each selected habitat's maximum to request, in the range 0 to 1.
     */
    private double ratio;

    ResourceRequestPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * Example: a limit of 500 over a selected total of 2000 gives 0.25; a limit of 3000 gives 1.5,
     * which is clamped to 1; with nothing selected the ratio is 0.
     */
    private void updateRatio() {
        ratio = selectedTotal > 0 ? (double) amountLimit / selectedTotal : 0;
        if (ratio > 1) {
            ratio = 1;
        }
    }

    // Splits the limit over the habitats by their share, carrying the fractional rest to the next one.
    private void distributeAmounts() {
        List<OwnedHabitat> sortedHabitats = getSelectedHabitats();
        amountTotal = 0;
        unitCount = 0;
        distributions.clear();
        double apportion = 0;
        for (OwnedHabitat habitat : sortedHabitats) {
            // Once the limit is reached, the remaining habitats get no entry, because the map was
            // cleared above.
            if (amountTotal >= amountLimit) {
                break;
            }
            // indexOf is a linear search, so this check costs O(n) per habitat.
            boolean lastInList = sortedHabitats.indexOf(habitat) == sortedHabitats.size() - 1;
            // Example: a maximum of 333 at ratio 0.5 gives 166.5, and 0.5 is carried; the next
            // habitat with 333 gets 166.5 + 0.5 = 167.0 and carries 0.
            double rawAmount = maxAmounts.get(habitat.getId2()) * ratio + apportion;
            apportion = rawAmount % 1;
            // Only the final habitat rounds a fraction above one half up, so that the carried
            // remainder is not lost at the end.
            if (lastInList && apportion > 0.5) {
                rawAmount = Math.ceil(rawAmount);
            }
            // Units are rounded up so the whole amount fits; for example, 250 at a capacity of 100
            // needs 3 units.
            int units = (int) Math.ceil(rawAmount / unitCapacityFor(habitat));
            int amount = (int) rawAmount;
            // Amounts that truncate to 0 are left out of both totals and the map.
            if (rawAmount >= 1 && units >= 1) {
                amountTotal += amount;
                unitCount += units;
                distributions.append(habitat.getId2(), new int[]{amount, units});
            } else {
                distributions.remove(habitat.getId2());
            }
        }
    }

    private int maxAmountFor(OwnedHabitat oh) {
        // Only the first local unit group counts toward the capacity.
        HabitatUnitGroup localUnits = oh.getLocalUnitGroups().getFirst();
        int units = localUnits != null ? localUnits.getUnitAmounts().get(unitId) : 0;
        int capacity = unitCapacityFor(oh) * units;
        int available = oh.getResources().getResource(resourceId) != null ? oh.getResources().getResource(resourceId).getAmount() : 0;
        // Example: 20 units carrying 50 each give 1000, but with 700 in stock the maximum is 700.
        return Math.min(available, capacity);
    }

    private void loadSelectedResources() {
        currentResource = homeHabitat != null ? homeHabitat.getResources().getResource(resourceId) : null;
        selectedResource = gameData != null ? (GameResource) gameData.resources.findById(resourceId) : null;
        // The limit is the home habitat's free room for this resource, or 1 when the home has no
        // entry for it.
        amountLimit = currentResource != null ? currentResource.getFreeCapacity() : 1;
    }

    private void loadSelectedUnit() {
        // The saved choice is stored per keySuffix; -1 means none, in which case a transport unit
        // is found and used but not saved.
        unitId = preferences != null ? preferences.getInt(selectionKey(), -1) : -1;
        if (gameData != null) {
            if (unitId == -1) {
                selectedUnit = UnitUtils.findTransportUnit(gameData, habitats);
                unitId = selectedUnit != null ? selectedUnit.getId() : -1;
            } else {
                selectedUnit = (Unit) gameData.units.findById(unitId);
            }
        }
    }

    private void addResourceEntry(List items, Resource resource, GameResource meta) {
        items.add(new ValueItem().setIcon2(meta.getIconId())
                        .setText2(TextFormats.formatCompactNumber(resource.getAmount(), 1_000))
                        );
    }

    @Override
    protected boolean matchesFilter(OwnedHabitat ownedHabitat) {
        // A habitat qualifies only if it holds some of the resource and units of the selected
        // type, is not too far from home, and is not home itself; homeHabitat must be set, since
        // its id is read directly.
        return ownedHabitat.getResources().getResource(resourceId) != null &&
                ownedHabitat.getResources().getResource(resourceId).getAmount() > 0 &&
                ownedHabitat.getLocalUnitGroups().getTotalAmounts().get(unitId) > 0 &&
                !ownedHabitat.isTooFar(homeHabitat) &&
                ownedHabitat.getId2() != homeHabitat.getId2();
    }

    @Override
    protected void addResourceRows(OwnedHabitat oh) {
        // Builds the resource row for one habitat: the selected resource first, then the other
        // types that pass the filter below.
        HabitatResourceMap rmap = oh.getResources();

        List<ValueItem> itemData = new ArrayList<ValueItem>();
        if (selectedResource != null) {
            Resource resource = rmap.getResource(selectedResource.getId());
            if (resource != null) {
                addResourceEntry(itemData, resource, selectedResource);
            }
        }

        for (int index = 0; index < rmap.size(); index++) {
            Resource resource = rmap.getResourceAt(index);
            // type 4 is never listed; compact mode also hides the types from 6 on
            if ((selectedResource == null || resource.getType() != selectedResource.getId()) &&
                    resource.getType() != 4 &&
                    !(compactMode && resource.getType() >= 6)) {
                // Types with no metadata are skipped, as is every type when resources is null.
                GameResource meta = resources != null ? (GameResource) resources.findById(resource.getType()) : null;
                if (meta != null) {
                    addResourceEntry(itemData, resource, meta);
                }
            }
        }
        resourceRows.put(oh.getId2(), itemData);
    }

    @Override
    protected void addUnitRows(OwnedHabitat oh) {
        // Only habitats with local units get a unit row, and that row shows only the selected
        // unit's count.
        HabitatUnitGroup localUnits = oh.getLocalUnitGroups().getFirst();
        boolean hasUnits = localUnits != null && localUnits.getUnitCount() > 0;

        if (hasUnits && selectedUnit != null) {
            List<ValueItem> itemData = new ArrayList<ValueItem>();
            String amount = TextFormats.formatCompactNumber(localUnits.getUnitAmounts().get(selectedUnit.getId()), 1_000);
            itemData.add(new ValueItem().setIcon2(selectedUnit.getIconRes())
                    .setText2(amount));

            unitRows.put(oh.getId2(), itemData);
        }
    }

    @Override
    public void sendDistribution() {
        // Copies the fields into locals before building the requests.
        RxNetHandlerFactory server = listener;
        Set<Integer> habitatIds = selectedHabitatIds;
        PublicHabitat target = homeHabitat;
        SparseArray<int[]> values = distributions;
        int resource = resourceId;
        int unit = unitId;

        // Nothing is sent without a listener, a selection or a home habitat.
        if (server == null || habitatIds.size() <= 0 || target == null) { return; }

        List<Pair<Integer, RequestData>> sources =
                new ArrayList<Pair<Integer, RequestData>>(habitatIds.size());

        // Builds one request per distributed habitat: a map from resource to amount, plus a pair
        // of unit id and unit count.
        for (int index = 0; index < values.size(); index++) {
            int habitatId = values.keyAt(index);
            int[] resourceAndUnits = values.valueAt(index);
            if (resourceAndUnits == null || resourceAndUnits.length != 2) { continue; }

            RequestData requestData = new RequestData();
            SparseIntArray resources = new SparseIntArray();
            resources.put(resource, resourceAndUnits[0]);
            requestData.countsByKey = resources;
            requestData.pair = new Pair<Integer, Integer>(unit, resourceAndUnits[1]);
            Pair<Integer, RequestData> request = new Pair<Integer, RequestData>(habitatId, requestData);
            sources.add(request);
        }
        // isTracked picks the kind of request that the sender issues.
        boolean resourceRequest = HabitatResourceMap.isTracked(resource);

        requestSender.send(server, resourceRequest, target.getId2(), sources, r -> onRequestResponse((BkServerResponse) r));
    }

    private void onRequestResponse(BkServerResponse response) {
        publishSelection();
    }

    @Override
    protected void onSelectionChanged(OwnedHabitat oh, boolean selected) {
        // Example: selecting a habitat with a maximum of 400 adds 400 to the total, and
        // deselecting it removes 400; the amounts themselves are only recomputed in onLoadStarted.
        int maxAmount = maxAmounts.get(oh.getId2());
        selectedTotal += selected ? maxAmount : -maxAmount;
        updateRatio();
    }

    @Override
    protected void onHabitatBound(OwnedHabitat habitat) {
        // Caches the maximum when a habitat is bound, so that selection changes can read it
        // without recomputing it.
        maxAmounts.put(habitat.getId2(), maxAmountFor(habitat));
    }

    @Override
    protected void onLoadStarted() {
        distributeAmounts();
    }

    @Override
    public void loadResources(Session session, GameSession2 gameSession2, int resourceType, String title, boolean compactMode) {
        // resourceId is assigned first, because the filter and load methods in this class read it.
        resourceId = resourceType;
        super.initialize(session, gameSession2, title, compactMode);
    }

    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();
        // The maxima are dropped here and refilled through onHabitatBound; the unit and the
        // resource are loaded only while they are still null.
        maxAmounts.clear();
        if (selectedUnit == null) {
            loadSelectedUnit();
        }
        if (currentResource == null) {
            loadSelectedResources();
        }
    }

    @Override
    protected void publishSelection() {
        if (view != null) {
            ((ResourcesMassActionView) view).reloadContent();
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        // Nothing is drawn until the home habitat, the resource and the unit are all known.
        if (view == null || homeHabitat == null || selectedResource == null || selectedUnit == null) { return; }

        ((ResourcesMassActionView) view).clearSections();
        List<OwnedHabitat> sortedHabitats = copyAvailableHabitats();
        // The amount section is shown only when some habitat can supply the resource.
        if (!ArrayUtils.isEmpty(sortedHabitats) && currentResource != null) {
            ((ResourcesMassActionView) view).addAmountSection(currentResource, selectedResource, amountLimit);
        }
        ((ResourcesMassActionView) view).addResourceSection(sortedHabitats, selectedHabitatIds, selectedResource, selectedUnit, amountTotal, unitCount, flaggedIds);
        ((ResourcesMassActionView) view).addHabitatSection(homeHabitat, sortedHabitats, selectedHabitatIds, selectedResource, selectedUnit, distributions, resourceRows, unitRows);
        ((ResourcesMassActionView) view).showSections();
        updateTabState();
    }

    @Override
    public void reload() {
        // Here a reload sends the current distribution instead of re-reading the data.
        sendDistribution();
    }

    @Override
    public void onConfirmAll() {
        if (view != null) {
            // The selection is saved before the unit picker opens with the current unit
            // preselected.
            persistSelection();
            ((ResourcesMassActionView) view).openUnitPicker(unitId);
        }
    }

    @Override
    protected void onDataRefreshed() {
        // Resets the running total, which also brings the ratio back to 0.
        selectedTotal = 0;
        updateRatio();
    }

    @Override
    public void onSectionAmount(int newAmount) {
        amountLimit = newAmount;
        updateRatio();
        // The amounts are recomputed in the background with the new ratio, and the view is redrawn
        // afterwards.
        executeInBackground(this::onLoadStarted, this::updateView, false);
    }

    @Override
    public void onUnitPicked(final int newUnitId) {
        // Picking the same unit again, or picking without preferences, changes nothing.
        if (unitId == newUnitId || preferences == null) { return; }
        preferences.edit().putInt(selectionKey(), newUnitId).apply();
        loadSelectedUnit();
        reloadData();
    }

    private String selectionKey() {
        return "REQUEST_RESOURCES_SELECTED_UNIT" + keySuffix;
    }

    private int unitCapacityFor(OwnedHabitat habitat) {
        // Capacity depends on both the habitat and its selected modifiers, and is 0 when no unit
        // is chosen.
        return selectedUnit != null ? selectedUnit.getCarryCapacity(habitat, getSelectedModifiers(habitat)) : 0;
    }
}
