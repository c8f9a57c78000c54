/*
 * Computes, for each owned habitat, how much of a chosen resource can be exchanged using a chosen
 * unit, and sends the selected habitats' exchange in one batch. updateData stores the session and
 * either loads visible transits first or initializes the base mass-action presenter directly.
 * loadSortingSettings clears the per-habitat caches, restores the stored resource and unit choice
 * and resolves them against the game data. matchesFilter fills habitatResources (and, when
 * enabled, transitTotals), onLoadStarted sums the selected habitats and updateView passes
 * everything to the view. performExchange sends only habitat IDs for the premium resource, and
 * otherwise builds one production plan per selected habitat on a background scheduler.
 */
package app.exchange;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequester;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequests;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.util.game.UnitUtils;
import com.dorrefen.bk.view.BkValuesView;

import app.errors.RequestData;
import app.errors.SchedulerProvider;

import rxutil.DisposableUtils;

import game.text.TextFormats;

import massaction2.BaseMassActionPresenter;

import app.model.collections.ModifierList;

import app.conquer.UnitsAndResourcesLimitPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

class ExchangeResourcesMassActionPresenter extends BaseMassActionPresenter implements ExchangeResourcesPresenter {

    private final ExchangeRequestApi exchangeRequester;
    private final CastleNetworkRequester exchangeAction;
    /**
     * Habitat ID to amounts, where index 0 is the resource amount and index 1 the unit amount. An
     * entry is written only when the resource amount is above zero, so habitats that can exchange
     * nothing have no entry.
     */
    private final SparseArray<int[]> habitatResources = new SparseArray<>();
    /**
     * The amount of resources being transported to which habitat ID.
     */
    private final SparseIntArray transitTotals = new SparseIntArray();
    private GameResource selectedResource;
    private Unit selectedUnit;
    /**
     * Sums over the selected habitats only, rebuilt by recalculateTotals on each load start.
     */
    private int totalResources;
    private int totalUnits;
    /**
     * Used as a resource ID in loadSelectedResourceAndUnit; restoreSelection defaults it to 6.
     */
    private int resourceIndex = -1;
    /**
     * -1 makes loadSelectedResourceAndUnit pick a transport unit and then store that unit's ID
     * here.
     */
    private int unitId = -1;
    private Session session;
    private boolean showOngoingTransits;
    /**
     * Set in loadSelectedResourceAndUnit; switches both the amount calculation and the request
     * sent by performExchange.
     */
    private boolean isPremiumResource;
    /**
     * When true, restoreSelection ignores stored preferences; onResourceSelected clears it.
     */
    private boolean hasFixedSelection;

    ExchangeResourcesMassActionPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
        this.exchangeRequester = new ExchangeRequestApiImpl();
        this.exchangeAction = new CastleNetworkRequests();
        // gameData can be null, so each later use of it is guarded.
        this.gameData = GameSession2.getInstance().getGameState();
    }

    /**
     * Off the main thread, takes the player's transits leaving this habitat, keeps the accepted
     * types and sums their amount of the selected resource, then stores the sum on the main
     * thread. Example: transits carrying 100 and 250 store 350. With no matching transits reduce
     * emits nothing, so no entry is written.
     */
    private void countOngoingTransits(final OwnedHabitat habitat) {
        if (session != null) {
            disposables.add(Observable
                    .fromIterable(habitat.collectTransits(session.getPlayer()).filterBySource(habitat.getId2()))
                    .subscribeOn(getSchedulers().background())
                    .filter(transit -> isReturningTransport(transit))
                    .map(transit -> getTransitCount(transit))
                    .reduce((integer, integer2) -> sumIntegers(integer, integer2))
                    .observeOn(getSchedulers().mainThread())
                    .subscribe(integer -> storeTransitCount(habitat, integer), throwable -> handleLoadError(throwable)));
        }
    }

    /**
     * Habitats without an entry in habitatResources add nothing. Example: selected habitats
     * holding {500, 20} and {300, 12} give totalResources 800 and totalUnits 32.
     */
    private void recalculateTotals() {
        totalResources = 0;
        totalUnits = 0;

        for (PublicHabitat habitat : getSelectedHabitats()) {
            int habitatId = habitat.getId2();
            int[] data = habitatResources.get(habitatId);
            if (data != null) {
                totalResources += data[0];
                totalUnits += data[1];
            }
        }
    }

    /**
     * For the premium resource the amount is the habitat's capacity for it, stored as {capacity,
     * 0}. Otherwise the production plan uses the habitat's modifiers, resource limits and unit
     * limit. The returned resource count decides in matchesFilter whether the habitat is listed.
     */
    private int calculateExchangeAmount(final OwnedHabitat habitat) {
        int resourceCount = 0;
        if (isPremiumResource) {
            resourceCount = selectedResource != null ? HabitatUtils.getResourceCapacity(habitat, selectedResource) : 0;
            int[] amounts = {resourceCount, 0};
            if (amounts[0] > 0) {
                habitatResources.put(habitat.getId2(), amounts);
            }
            return amounts[0];
        }

        final ModifierList modifiers = getSelectedModifiers(habitat);
        // The empty array keeps the length checks below valid when no resource or unit is
        // selected, so the result is 0.
        int[] amounts = {};
        if (selectedResource != null && selectedUnit != null) {
            amounts = HabitatUtils.planUnitProductionSummary(
                    selectedResource, habitat, selectedUnit, modifiers,
                    getBonusMap(habitat), getUnitCapacity(habitat));
        }
        if (amounts.length > 0 && amounts[0] > 0) {
            habitatResources.put(habitat.getId2(), amounts);
        }
        if (amounts.length > 0) {
            resourceCount = amounts[0];
        }
        return resourceCount;
    }

    /**
     * Limits depend on the habitat's public type; with no resource selected an empty map is used.
     */
    private SparseIntArray getBonusMap(OwnedHabitat habitat) {
        if (selectedResource != null) {
            return UnitsAndResourcesLimitPresenter.loadResourceLimits(habitat.getPublicType());
        } else {
            return new SparseIntArray();
        }
    }

    /**
     * Joins the unit and resource modifier IDs emitted together by the zip in
     * createExchangeObservable.
     */
    private static int[] addArrays(int[] a, int[] b) {
        return ArrayUtils.concatAll(a, b);
    }

    /**
     * Starts from the base modifierSet and appends each ID that resolves to a modifier; IDs not
     * found, or any ID when gameData is null, are skipped.
     */
    private ModifierList buildModifierSet(int[] modifierIds) {
        ModifierList result = new ModifierList(modifierSet.size() + modifierIds.length);
        result.addAllFrom(modifierSet);

        for (int modifierId : modifierIds) {
            Modifier modifier = null;
            if (gameData != null)
                modifier = gameData.modifiers.findById(modifierId);
            if (modifier != null) {
                result.add(modifier);
            }
        }

        return result;
    }

    /**
     * Premium sessions pair the habitat's unit and resource modifier IDs; others use an empty ID
     * array, so only the base modifierSet applies. Each ID set becomes one plan pair for the
     * request.
     */
    private ObservableSource createExchangeObservable(
            OwnedHabitat habitat
    ) {
        Observable<int[]> exchangeModifiers;
        if (session != null && session.isPremium()) {
            exchangeModifiers = Observable.zip(observeUnitIds(habitat), observeResourceIds(habitat),
                    ExchangeResourcesMassActionPresenter::addArrays);
        } else {
            exchangeModifiers = Observable.just(new int[]{});
        }

        return exchangeModifiers
                .map(this::buildModifierSet)
                .map(modifiers -> createExchangeResult(habitat, modifiers));
    }

    /**
     * With both a resource and a unit selected the plan is copied into an android.util.Pair;
     * otherwise the pair holds -1 and an empty RequestData.
     */
    private Pair createExchangeResult(OwnedHabitat habitat, ModifierList modifiers) {
        if (selectedResource != null && selectedUnit != null) {
            // The request writer (StringUtils.unitStateToString) takes android.util.Pair entries.
            androidx.core.util.Pair<?, ?> plan = HabitatUtils.planUnitProductionFor(
                    selectedResource, habitat, selectedUnit, modifiers,
                    getBonusMap(habitat), getUnitCapacity(habitat)
            );
            return new Pair<>(plan.first, plan.second);
        }
        return new Pair<>(-1, new RequestData());
    }

    /**
     * Nothing is sent when no resource is selected; on reply the selection is published again.
     */
    private void sendExchangeRequest(ArrayList mappings) {
        if (selectedResource != null) {
            exchangeRequester.requestResources(listener, selectedResource.primaryKey, mappings, r -> onBatchSent((BkServerResponse) r));
        }
    }

    /**
     * With a view attached the error is shown as a dialog that cannot be cancelled; without one it
     * is only logged.
     */
    private void handleLoadError(Throwable throwable) {
        if (view != null) {
            NetworkClientCommand command = new NetworkClientCommand(ClientCommand.Builder.builder()
                    .setMessage("Received incomplete data from the server. Please login again.")
                    .setActions(4, 1)
                    .setCancelable(false)
                    .build());
            ((ExchangeResourcesView) view).showError(command);
        } else {
            timber.log.Timber.tag("ExchangeResourcesMassActionPresenter").e(throwable);
        }
    }

    /**
     * The response content is not read; only the selection is republished.
     */
    private void onBatchSent(BkServerResponse response) {
        publishSelection();
    }

    private Integer getTransitCount(Transit transit) {
        // The lookup result is returned as an Integer. If the map has no entry for the key, the
        // transit carries none of the resource and counts as 0.
        if (selectedResource == null) {
            return 0;
        }
        Integer count = transit.getResourceCounts().get(selectedResource.primaryKey);
        return count != null ? count : 0;
    }

    /**
     * Reducer for countOngoingTransits; both values are unboxed before adding.
     */
    private static Integer sumIntegers(Integer a, Integer b) {
        return a + b;
    }

    private void storeTransitCount(OwnedHabitat habitat, Integer count) {
        transitTotals.put(habitat.getId2(), count);
    }

    /**
     * Accepts outgoing transports as well as the two return types.
     */
    private static boolean isReturningTransport(Transit transit) {
        return transit.getType() == Transit.Type.TRANSPORT
                || transit.getType() == Transit.Type.RETURN_TRANSPORT
                || transit.getType() == Transit.Type.RETURN_ATTACKER;
    }

    /**
     * Base initialization is deferred to onTransitLoaded; if the listener or session is null
     * nothing is requested and initialization does not run from here.
     */
    private void loadOngoingTransits() {
        if (listener != null && session != null) {
            exchangeAction.loadVisibleTransits(listener, null, response -> onTransitLoaded((BkServerResponse) response));
        }
    }

    /**
     * Ignores the response and runs the same base initialization that updateData uses when
     * transits are not shown.
     */
    private void onTransitLoaded(BkServerResponse response) {
        super.initialize(
                session,
                GameSession2.getInstance(),
                session.getToken(),
                GameSession2.getInstance().hasGlobalSilver());
    }

    /**
     * Has side effects: fills habitatResources and starts the asynchronous transit count, which
     * can finish after the habitat is listed. Only habitats with a positive amount pass.
     */
    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        if (showOngoingTransits) {
            countOngoingTransits(habitat);
        }
        int amount = calculateExchangeAmount(habitat);
        return amount > 0;
    }

    @Override
    protected void addUnitRows(OwnedHabitat habitat) {

        // Only the first local unit group is shown; a habitat with no units gets no row entry.
        HabitatUnitGroup unitGroup = habitat.getLocalUnitGroups().getFirst();
        if (unitGroup != null && unitGroup.getUnitCount() > 0) {
            List<BkValuesView.ValueItem> rows = new ArrayList<>();
            if (selectedUnit != null) {
                rows.add(new BkValuesView.ValueItem()
                        .setIcon2(selectedUnit.getIconRes())
                        .setText2(TextFormats.formatCompactNumber(unitGroup.getUnitAmounts().get(selectedUnit.getId()), 1000))
                );
            }
            // Stored even when no unit is selected, in which case the list is empty.
            unitRows.put(habitat.getId2(), rows);
        }
    }

    /**
     * Requires a listener and at least one selected habitat.
     */
    @Override
    public void performExchange() {
        if (listener != null && selectedHabitatIds.size() > 0) {
            if (isPremiumResource) {
                exchangeRequester.requestHabitats(listener, selectedHabitatIds, response -> onExchangeComplete((BkServerResponse) response));
            } else {
                // Clearing disposes earlier subscriptions too, including transit counts still
                // running.
                DisposableUtils.clear(disposables);
                disposables.add(Observable
                        .fromIterable(copyAvailableHabitats())
                        .filter(obj -> isHabitatSelected(obj))
                        .flatMap(obj -> createExchangeObservable(obj))
                        .collectInto(new ArrayList<>(), (list, mapping) -> ((List) list).add(mapping))
                        .subscribeOn(getSchedulers().background())
                        .subscribe(list -> sendExchangeRequest((ArrayList) list)));
            }
        }
    }

    private boolean isHabitatSelected(OwnedHabitat habitat) {
        return selectedHabitatIds.contains(habitat.getId2());
    }

    private void onExchangeComplete(BkServerResponse response) {
        publishSelection();
    }

    /**
     * Caches are cleared so amounts from a previous resource choice are not reused; selection is
     * restored before it is resolved, since resolving reads resourceIndex and unitId.
     */
    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();
        habitatResources.clear();
        transitTotals.clear();
        restoreSelection();
        loadSelectedResourceAndUnit();
    }

    /**
     * Storing the choice before reloading lets restoreSelection read it back, now that the fixed
     * flag is cleared.
     */
    @Override
    public void onResourceSelected(int resourceIndex, int unitIndex) {
        this.hasFixedSelection = false;
        this.resourceIndex = resourceIndex;
        this.unitId = unitIndex;
        persistSelection();

        reloadData();
    }

    @Override
    protected void onLoadStarted() {
        super.onLoadStarted();
        recalculateTotals();
    }

    /**
     * Sections are sent only once both a resource and a unit have been resolved.
     */
    @Override
    protected void updateView() {
        super.updateView();
        if (view != null && selectedResource != null && selectedUnit != null) {
            ((ExchangeResourcesView) view).setSections(
                    copyAvailableHabitats(),
                    selectedHabitatIds,
                    selectedResource,
                    selectedUnit,
                    habitatResources,
                    transitTotals,
                    totalResources,
                    totalUnits,
                    resourceRows,
                    unitRows,
                    flaggedIds);
            updateTabState();
        }
    }

    /**
     * Stores the choice before opening the exchange screen so the stored values match the ones
     * passed along.
     */
    @Override
    public void showSummary() {
        if (view != null) {
            persistSelection();
            ((ExchangeResourcesView) view).launchExchangeScreen(resourceIndex, unitId);
        }
    }

    @Override
    public void updateData(
            Session session,
            GameSession2 info,
            boolean hasFixedSelection) {
        this.session = session;
        this.hasFixedSelection = hasFixedSelection;
        // Transits are loaded first only when this default value is set and the session has the
        // "Transit" feature.
        this.showOngoingTransits = info.getDefaultValues().featureDisplayOngoingTransitsMassExchange;
        if (showOngoingTransits && this.session.hasFeature("Transit")) {
            loadOngoingTransits();
        } else {
            super.initialize(this.session, info, this.session.getToken(), info.hasGlobalSilver());
        }
    }

    /**
     * A stored unit of -1 means no explicit unit was chosen.
     */
    @Override
    protected void restoreSelection() {
        // With a fixed selection the stored preferences are ignored and the defaults are used
        resourceIndex = hasFixedSelection ? 6 :
                (preferences != null ? preferences.getInt(getSelectedResourceKey(), 6) : 6);
        unitId = hasFixedSelection ? -1 :
                (preferences != null ? preferences.getInt(getSelectedUnitKey(), -1) : -1);
        super.restoreSelection();
    }

    /**
     * When gameData is null the previous resource and unit are kept, but the premium flag is still
     * recomputed from them.
     */
    private void loadSelectedResourceAndUnit() {
        if (gameData != null) {
            selectedResource = (GameResource) gameData.resources.findById(resourceIndex);
            if (unitId == -1) {
                selectedUnit = UnitUtils.findTransportUnit(gameData, habitats);
                unitId = selectedUnit != null ? selectedUnit.getId() : -1;
            } else {
                selectedUnit = (Unit) gameData.units.findById(unitId);
            }
        }
        // Premium handling needs global silver and a resource whose primary key is 6, the same
        // value used as the default resource.
        isPremiumResource = GameSession2.getInstance().hasGlobalSilver() && selectedResource != null &&
                selectedResource.primaryKey == 6;
    }

    /**
     * Writes both IDs in one editor commit before the base class stores the habitat selection.
     */
    @Override
    protected void persistSelection() {
        if (preferences != null) {
            preferences.edit().putInt(getSelectedResourceKey(), resourceIndex)
                    .putInt(getSelectedUnitKey(), unitId)
                    .apply();
        }
        super.persistSelection();
    }

    @Override
    protected String getSelectionKey() {
        // keySuffix keeps the stored habitat selection separate for each key suffix.
        return "EXCHANGE_RESOURCES_MA_SELECTED_HABITATS_ARRAY_" + keySuffix;
    }

    private String getSelectedResourceKey() {
        return "EXCHANGE_RESOURCES_SELECTED_RESOURCE_" + keySuffix;
    }

    /**
     * Returns 0 when no unit is selected; otherwise the limit for that unit in this habitat type.
     */
    private int getUnitCapacity(OwnedHabitat habitat) {
        return selectedUnit != null ?
                UnitsAndResourcesLimitPresenter.loadUnitLimit(selectedUnit, habitat.getPublicType()) :
                0;
    }

    private String getSelectedUnitKey() {
        return "EXCHANGE_RESOURCES_SELECTED_UNIT_" + keySuffix;
    }
}
