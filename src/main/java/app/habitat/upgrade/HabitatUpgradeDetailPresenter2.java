/*
 * Presents the upgrade detail screen for the current habitat. It loads modifier sources in the
 * background, asks the server for candidate habitats, and rebuilds the view's sections from cached
 * state. showHabitatDetails must run first, because it creates the disposable container and sets
 * the session, game data and defaults that loading and later refreshes read. A load combines six
 * sources into activeModifiers; refreshAfterLoad then renders and requests habitat data, whose
 * response is mapped, sorted and filtered into sortedHabitats before rendering again. User
 * callbacks either send requests through the CastleRequestService with a refresh as callback, or
 * change local flags and call updateView.
 */
package app.habitat.upgrade;

import android.util.SparseArray;

import mvp.MvpView;

import com.dorrefen.bk.engine.net.RequestInformation;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.SkillList;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.bk.ui.game.castle.CastleRequestService;
import com.dorrefen.bk.ui.game.castle.CastleRequestHandler;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.collections.SortedIntSet;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import app.errors.SchedulerProvider;

import building.upgrade.BuildingTypeIds;
import building.upgrade.HabitatExpansionRequirement;
import building.upgrade.ExpansionRequirement;
import building.upgrade.HabitatUpgradeCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import game.modifiers.HeroSelections;

import app.support.DrawableIds;
import app.support.StringIds;

import app.model.collections.GameModel;
import app.model.collections.SortedUpgradeList;
import app.model.collections.ModifierList;

import artifacts.BaseBuilder;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import app.net.parse.RxNetHandlerFactory;

import io.reactivex.disposables.CompositeDisposable;

import app.log.Logger;

import rxutil.DisposableUtils;

import app.callback2.Action;

import events.DataUpdatedEvent;

import app.attack.CountryBenefitHelper;

class HabitatUpgradeDetailPresenter2 implements HabitatUpgradeDetailPresenter {

    private final SchedulerProvider schedulers;
    /**
     * Set from the session's database in showHabitatDetails and onResourceUpdated; while null, the
     * catalog source is empty and server habitats cannot be mapped.
     */
    private Database habitatProvider;
    /**
     * Set only through onResult; every server call in this presenter is skipped while it is null.
     */
    private RxNetHandlerFactory context;

    private Player2 player;
    private Session session;
    private GameModel gameData;
    private Building building;
    private CompositeDisposable subscription;
    private OwnedHabitat habitat;
    private HabitatUpgradeDetailView view;
    /**
     * Candidate habitats after sorting and filtering; null until the first habitat response
     * arrives.
     */
    private List sortedHabitats;
    /**
     * combineModifiers replaces this as a whole; it starts empty, so a render before any load
     * applies no modifiers.
     */
    private ModifierList activeModifiers = new ModifierList();
    /**
     * Running upgrade orders for the expansion upgrade; while null, updateView closes the view.
     */
    private MissionListBase expansionHabitats;
    /**
     * Free expansion slots from calculateConstructionLeft, never negative.
     */
    private int expansionCount;
    /**
     * The three center flags are written together by updateCenterFlags.
     */
    private boolean isFortressCenter;
    private boolean isCityCenter;
    private boolean isMetropolisCenter;
    /**
     * actionTextId, pendingAction and actionsVisible are written by prepareActions and read by
     * showActionDialog at the end of updateView.
     */
    private int actionTextId;
    private Action pendingAction;
    private boolean actionsVisible = true;
    private boolean upgradeAvailable;
    private final CastleRequestService navigator = new CastleRequestHandler();
    /**
     * Whether sortedHabitats is reversed from comparator order; toggleSortOrder flips it and
     * onToggled reapplies it after re-sorting.
     */
    private final AtomicBoolean sortReversed = new AtomicBoolean(false);
    /**
     * Taken from the first combined source; null until the first load emits.
     */
    private List selectedUnits = null;
    private boolean isTwoColumn = false;
    /**
     * Set by onUpgradeRequested and consumed by the next onResourceUpdated.
     */
    private boolean loadPending = false;
    private DefaultValues defaultValues = null;
    /**
     * Amount chosen in onAmountSelected and passed to the candidate list; starts at 1.
     */
    private int multiplier = 1;
    /**
     * Candidate cells keyed by habitat id; fillUpgradeCells refills it before each candidate
     * render.
     */
    private final SparseArray cellsByHabitat = new SparseArray<>();

    HabitatUpgradeDetailPresenter2(SchedulerProvider schedulers) {
        this.schedulers = schedulers;
    }

    /**
     * Returns null until game data, habitat, view and building are all set. A building that still
     * has upgrades to do gets full upgrade info built from its queued entries. Otherwise the view
     * gets plain list items plus cost rows taken from the building's market rate dictionary.
     */
    private HabitatBuilding buildUpgradeData() {
        // Only queue entries of this building type count, so findBuildingFor sees the levels
        // already queued for it.
        BuildingList queuedUpgrades = (building != null && habitat != null)
                ? habitat.getBuildingQueue().filterByBuildingType(building)
                : new BuildingList();
        Building upgradeDefinition = building != null ? building.findBuildingFor(queuedUpgrades) : null;
        BaseBuilder artifactInfo = Building.CostScale.create().forAccount(player);

        if (gameData == null || habitat == null || view == null || building == null) {
            return null;
        }

        if (canUseBuilding(building)) {
            return view.createUpgradeInfo(upgradeDefinition, activeModifiers, building, gameData, habitat, queuedUpgrades, artifactInfo);
        }

        List listItems = view.createListItems(activeModifiers, building, gameData, habitat);
        return new HabitatBuilding(listItems, BuildingTypeIds.getCostRows(building.marketRateDictionary, activeModifiers));
    }

    /**
     * Computes country benefit ids on the io scheduler; the other two fetch wrappers follow the
     * same pattern.
     */
    private Observable observeModifierIds() {
        return Observable.fromCallable(this::fetchModifierIds)
                .subscribeOn(schedulers.io());
    }

    /**
     * Collects the destination ids of running expansion jobs, so that filterVisibleHabitats can
     * hide habitats already targeted. Jobs without a destination are skipped, and a null job list
     * yields an empty set.
     */
    private SortedIntSet collectBuiltHabitatIds() {
        SortedIntSet habitatIds = new SortedIntSet();
        if (expansionHabitats != null) {
            for (ConstructionJob job : (Iterable<ConstructionJob>) (Iterable<?>) expansionHabitats) {
                PublicHabitat targetHabitat = job.getDestinationHabitat();
                if (targetHabitat != null) {
                    habitatIds.add(targetHabitat.getId2());
                }
            }
        }

        return habitatIds;
    }

    private Observable observePlayerSummary() {
        return Observable.fromCallable(this::fetchPlayerSummary)
                .subscribeOn(schedulers.io());
    }

    /**
     * Maps each habitat object to its expansion requirement for the comparator in sortHabitats.
     * With no player the map stays empty, so every habitat then counts as unavailable when sorted.
     */
    private Map createHabitatModels(List habitats) {
        Map models = new HashMap();
        if (player == null) {
            return models;
        }

        for (Object habitatObj : habitats) {
            PublicHabitat habitat = (PublicHabitat) habitatObj;
            models.put(habitat, new HabitatExpansionRequirement(player, habitat, defaultValues));
        }
        return models;
    }

    private Observable observeSpecialIds() {
        return Observable.fromCallable(this::fetchSpecialIds)
                .subscribeOn(schedulers.io());
    }

    /**
     * Starts a background load whose only results are activeModifiers and selectedUnits.
     * subscription must already exist, which is why showHabitatDetails has to run first.
     */
    private void loadUpgradeData() {
        // Without a player both id arrays are empty rather than null, so the loaders still get
        // valid input.
        String[] habitatIds = player != null ? player.getPlayerBuildingArray() : new String[0];
        // With no database the catalog source is empty. combineLatest then completes without ever
        // calling combineModifiers, and refreshAfterLoad still runs with the old modifiers.
        Observable catalogObs = habitatProvider != null
                ? habitatProvider.loadPlayerBuildings(habitatIds).toObservable()
                : Observable.empty();

        String[] goldHabitatIds = player != null ? player.getPlayerSubscriptionArray() : new String[0];
        // combineLatest waits until every source has emitted once, then recombines on each new
        // emission. The lambda maps sources by position, so the second source (fetchSpecialIds)
        // arrives as resourceModifierIds and the fourth (fetchModifierIds) as specialModifierIds.
        Completable combined = Observable.combineLatest(
                catalogObs,
                observeSpecialIds(),
                observePlayerSummary(),
                observeModifierIds(),
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(session, gameData, habitatIds, schedulers).toObservable(),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(session, gameData, goldHabitatIds, schedulers).toObservable(),
                (units, resourceIds, stats, specialIds, headquartersIds, upgradeIds) -> combineModifiers(
                        (List) units, (int[]) resourceIds, (SkillList) stats,
                        (int[]) specialIds, headquartersIds, upgradeIds))
                .subscribeOn(schedulers.io())
                .flatMapCompletable(ignored -> emptyCompletable((Boolean) ignored));

        // Drops any earlier load still in flight, so two loads never both write activeModifiers.
        // Results arrive on the ui scheduler, where refreshAfterLoad runs once after all sources
        // complete.
        DisposableUtils.clear(subscription);
        subscription.add(combined.observeOn(schedulers.ui())
                .subscribe(this::refreshAfterLoad, this::reportLoadError));
    }

    /**
     * Handles the habitat list answer requested by refreshHabitatData. If the player no longer
     * holds the habitat, it syncs the session and restarts through showHabitatDetails instead of
     * using the response.
     */
    private void handleHabitatResponse(BkServerResponse habitatResponse) {
        if (!isConnectedToHabitat() && context != null && session != null) {
            GameSession.sendRequestWithoutData(session, context, this::reloadAfterSync);
            return;
        }

        // The timeout and counts are updated before the list is built, because filtering and
        // updateView read expansionHabitats and expansionCount.
        applyRadiusTimeout(habitatResponse);
        refreshExpansionCounts();

        if (habitat == null) {
            return;
        }

        BkServerHabitat[] serverHabitats = habitatResponse.data.habitat;
        // Keeps the server's order at first; sortHabitats then reorders this list in place.
        List orderedHabitats = new ArrayList<>(serverHabitats.length);
        if (habitatProvider != null) {
            for (BkServerHabitat serverHabitat : serverHabitats) {
                // getHabitat may yield null for an id it does not know; such ids are skipped.
                Object knownHabitat = habitatProvider.getPublicHabitat(serverHabitat.id);
                if (knownHabitat != null) {
                    orderedHabitats.add(knownHabitat);
                }
            }
        }

        // Order matters here: sorting needs the models, and filtering needs the job list that
        // refreshExpansionCounts has just rebuilt.
        Map models = createHabitatModels(orderedHabitats);
        List sorted = sortHabitats(orderedHabitats, habitat, models);
        SortedIntSet builtHabitatIds = collectBuiltHabitatIds();
        sortedHabitats = filterVisibleHabitats(habitat, sorted, builtHabitatIds);
        updateView();
    }

    /**
     * Handles the radius expansion answer. After the gold update, a payment request in the
     * response reopens the expansion options with the requested amount; without one, the habitat
     * data is fetched again.
     */
    private void handlePurchaseResponse(int targetType, BkServerResponse purchaseResponse) {
        // The stored gold is overwritten when the response carries a non-zero amount, or when the
        // current gold equals targetType, which is the silver budget passed through from
        // onExpansionAccepted.
        if (player != null && (purchaseResponse.playerGoldAmount != 0 || player.getGold() == targetType)) {
            player.setGold(purchaseResponse.playerGoldAmount);
        }

        applyRadiusTimeout(purchaseResponse);
        RequestInformation requestInformation = purchaseResponse.requestInformation;
        if (view != null) {
            if (requestInformation != null) {
                view.showExpansionOptions(habitat.getPublicType(), requestInformation.paymentAmount,
                        player.getGold(),
                        defaultValues != null && defaultValues.featurePremiumPopupsNew);
            } else {
                refreshHabitatData();
            }
        }
    }

    /**
     * Logs the failure message, then syncs the session and rebuilds the screen through
     * reloadOnError; with no context nothing is retried.
     */
    private void handleError(Throwable error) {
        Logger.tag("HabitatUpgradeDetailPresenter").d(error.getMessage());
        if (context != null) {
            GameSession.sendRequestWithoutData(session, context, this::reloadOnError);
        }
    }

    /**
     * Runs once per combineLatest emission. Ids are joined in the order headquarters, resource,
     * special, hero perk and upgrade ids, and each is looked up in gameData.modifiers. Unknown
     * ids, or all ids when gameData is null, are dropped. The new list replaces activeModifiers
     * instead of merging with it.
     */
    private Boolean combineModifiers(List selectedUnits,
                                     int[] resourceModifierIds,
                                     SkillList stats,
                                     int[] specialModifierIds,
                                     int[] headquartersIds,
                                     int[] upgradeModifierIds) {
        this.selectedUnits = selectedUnits;
        SkillList.HeroPerks heroPerks = stats.getPerks();

        ModifierList combined = new ModifierList();
        int[] modifierIds = ArrayUtils.concatAll(new int[][]{
                headquartersIds,
                resourceModifierIds,
                specialModifierIds,
                heroPerks.getModifierIds(),
                upgradeModifierIds
        });

        for (int id : modifierIds) {
            Modifier modifier = gameData != null ? gameData.modifiers.findById(id) : null;
            if (modifier != null) {
                combined.add(modifier);
            }
        }

        activeModifiers = combined;
        // The value only feeds flatMapCompletable and carries no information.
        return Boolean.TRUE;
    }

    /**
     * Counts come first because updateView reads them; the habitat request then fills
     * sortedHabitats and renders again on its response.
     */
    private void refreshAfterLoad() {
        refreshExpansionCounts();
        updateView();
        refreshHabitatData();
    }

    private void reportLoadError(Throwable error) {
        if (view != null) {
            view.onFailure(error);
        } else {
            Logger.tag("HabitatUpgradeDetailPresenter").e(error);
        }
    }

    /**
     * Fetches the habitat again after a speedup; the gold path also asks the database to refresh
     * the items for the given ids.
     */
    private void onActionComplete(boolean clearAvailability, String[] habitatIds) {
        refreshHabitatData();
        if (clearAvailability && session != null) {
            session.getDatabase().refreshItems(habitatIds);
        }
    }

    /**
     * Rebuilds every section from cached state. A missing view, habitat, job list or available
     * upgrade, or a metropolis habitat, closes the view instead.
     */
    private void updateView() {
        HabitatUpgrade upgrade = habitat != null ? habitat.getAvailableUpgrade() : null;
        if (view == null || habitat == null || isMetropolis() || expansionHabitats == null || upgrade == null) {
            if (view != null) {
                view.close();
            }
            return;
        }

        // Must run before any section is added, since it sets upgradeAvailable and the action
        // fields used below.
        prepareActions(upgrade);

        HabitatUpgradeCellHelper cellHelper = new HabitatUpgradeCellHelper(habitat, upgrade, activeModifiers, selectedUnits);
        boolean multiFlagEnabled = cellHelper.hasSapphireResources();
        // Two-column mode survives only while the helper reports sapphire resources; once cleared
        // here, it stays false until onToggled sets it again.
        isTwoColumn &= multiFlagEnabled;
        view.clearSections();

        view.addHeaderSection(cellHelper);
        view.addSpacer(habitat.getPublicType().res.descriptionRes());
        view.addUpgradeItem(habitat, cellHelper, upgrade);
        boolean centralMarketFlag = defaultValues != null && defaultValues.featureSapphire;
        view.addUpgradeSection(habitat, selectedUnits, activeModifiers, upgradeAvailable, centralMarketFlag);

        // Expandable habitats show slots, running jobs and candidates; other habitats show the
        // candidate list as a transport section.
        if (habitat.getType().isExpandable()) {
            view.addHabitatSection(habitat, expansionCount, sortReversed.get());
            if (!expansionHabitats.isEmpty()) {
                view.addResourceSection(expansionHabitats);
            }

            // Candidates show only while free slots remain. fillUpgradeCells must run first,
            // because the view reads cellsByHabitat.
            if (expansionCount > 0 && sortedHabitats != null && player != null) {
                boolean popupFlagEnabled = defaultValues != null && defaultValues.featurePremiumPopupsNew;
                fillUpgradeCells(habitat, sortedHabitats);
                // The expansion upgrade is looked up by the type's expansion name, the same key
                // that fillUpgradeCells uses.
                HabitatUpgrade cachedUpgrade = (HabitatUpgrade) GameSession2.getInstance().getGameState()
                        .habitatUpgrades.findByIdentifier(habitat.getPublicType().res.getExpansionName());
                HabitatUpgradeCellHelper habitatHelper = new HabitatUpgradeCellHelper(habitat, cachedUpgrade, activeModifiers, selectedUnits);

                view.addExpansionCandidates(player, habitat, sortedHabitats, habitatHelper, isTwoColumn,
                        popupFlagEnabled, multiplier, cellsByHabitat);
            }
        } else if (sortedHabitats != null && player != null) {
            view.addTransportSection(player, habitat.getPublicType(), sortedHabitats);
        }

        // The resource row and the action dialog follow all other sections; flushSections commits
        // the rebuilt list.
        bindResourceValues(view, habitat);
        view.flushSections();
        view.showActionDialog(actionTextId, pendingAction, actionsVisible);
    }

    /**
     * Wraps the job's order id in a one-item array and routes it through the gold confirmation,
     * with the upgrade's speedup cost as the expected price.
     */
    private void requestGoldSpeedup(ConstructionJob job, HabitatUpgrade upgrade) {
        String[] segments = new String[]{job.getOrderId()};
        onChoiceMade(segments, upgrade.buildSpeedupCost);
    }

    /**
     * Same as requestGoldSpeedup, but routed through the crystal confirmation.
     */
    private void requestCrystalSpeedup(ConstructionJob job, HabitatUpgrade upgrade) {
        String[] segments = new String[]{job.getOrderId()};
        onOptionsSelected(segments, upgrade.buildSpeedupCost);
    }

    /**
     * Builds one cell per candidate, keyed by getId2, so a later duplicate id replaces the earlier
     * cell. If the expansion upgrade is not found, the method returns before clearing and the
     * previous cells stay.
     */
    private void fillUpgradeCells(OwnedHabitat targetHabitat, List options) {
        HabitatUpgrade upgrade = (HabitatUpgrade) GameSession2.getInstance().getGameState()
                .habitatUpgrades.findByIdentifier(targetHabitat.getPublicType().res.getExpansionName());
        if (upgrade == null) {
            return;
        }

        cellsByHabitat.clear();
        int columnCount = isTwoColumn ? 2 : 1;
        for (Object optionObj : options) {
            PublicHabitat instance = (PublicHabitat) optionObj;
            HabitatUpgradeCell cell = new HabitatUpgradeCell(targetHabitat, instance, upgrade, activeModifiers, selectedUnits, columnCount);
            cellsByHabitat.put(instance.getId2(), cell);
        }
    }

    /**
     * Sends the expansion request that matches the center type, with the chosen multiplier and
     * column count, and refreshes on reply. loadPending makes the next onResourceUpdated run a
     * full reload instead of a plain render.
     */
    @Override
    public void onUpgradeRequested(PublicHabitat selectedHabitat, int multiplier) {
        if (context == null || habitat == null) {
            return;
        }

        int columnCount = isTwoColumn ? 2 : 1;
        loadPending = true;
        if (isFortressCenter) {
            navigator.fetchMapSection(context,
                    habitat, selectedHabitat, multiplier, columnCount, this::refreshHabitatData);
        } else if (isCityCenter) {
            navigator.fetchPlanetBuildings(context,
                    habitat, selectedHabitat, multiplier, columnCount, this::refreshHabitatData);
        } else if (isMetropolisCenter) {
            navigator.fetchDefenseStats(context,
                    habitat, selectedHabitat, multiplier, columnCount, this::refreshHabitatData);
        }
    }

    /**
     * Recomputes slot counts and then fetches the habitat again, which renders on response.
     */
    @Override
    public void onInfoRequested() {
        refreshExpansionCounts();
        refreshHabitatData();
    }

    /**
     * Keeps the habitat's upgrade orders whose type id equals the upgrade's primary key, sorted. A
     * null upgrade or a null habitat gives an empty list.
     */
    MissionListBase createExpansionHabitats(HabitatUpgrade upgrade) {
        MissionListBase jobs = new MissionListBase();
        if (habitat != null) {
            for (ConstructionJob job : (Iterable<ConstructionJob>) (Iterable<?>) habitat.getUpgradeOrders()) {
                if (upgrade != null && job.getTypeId() == upgrade.primaryKey) {
                    jobs.add(job);
                }
            }
            jobs.sort();
        }

        return jobs;
    }

    /**
     * Radius expansion is offered only when the feature is on, the habitat is expandable and at
     * least one slot is free.
     */
    private boolean canExpandRadius() {
        return defaultValues != null
                && defaultValues.featureExpandRadius
                && habitat != null
                && habitat.getType().isExpandable()
                && expansionCount > 0;
    }

    /**
     * Sends the speedup for the given ids; onActionComplete receives useGold as its
     * clearAvailability flag.
     */
    private void performSpeedup(String[] habitatIds, int expectedGold, boolean useGold) {
        if (context != null) {
            navigator.fetchSelectedHabitats(context, habitatIds, expectedGold,
                    () -> onActionComplete(useGold, habitatIds));
        }
    }

    /**
     * Rebuilds the running expansion jobs and the free slot count; both must be current before
     * filtering or rendering.
     */
    void refreshExpansionCounts() {
        if (habitat == null) {
            return;
        }

        SortedUpgradeList upgradeList = GameSession2.getInstance().getGameState().habitatUpgrades;
        HabitatUpgrade upgrade = (HabitatUpgrade) upgradeList.findByIdentifier(habitatUpgradeFor());
        expansionHabitats = createExpansionHabitats(upgrade);
        int remaining = calculateConstructionLeft(upgradeList, habitat.getFortressExpansions(), expansionHabitats);
        expansionCount = remaining;
    }

    /**
     * A habitat that is neither a fortress nor a city center falls through to the metropolis key,
     * non-center types included.
     */
    private String habitatUpgradeFor() {
        if (isFortressCenter) {
            return "FortressExpansion";
        }
        if (isCityCenter) {
            return "CityExpansion";
        }
        return "MetropolisExpansion";
    }

    /**
     * At most one flag can be true, because each compares the same type with a different constant;
     * all are false without a habitat.
     */
    private void updateCenterFlags() {
        isFortressCenter = habitat != null && PublicHabitat.Type.FORTRESS_CENTER.equals(habitat.getType());
        isCityCenter = habitat != null && PublicHabitat.Type.CITY_CENTER.equals(habitat.getType());
        isMetropolisCenter = habitat != null && PublicHabitat.Type.METROPOLIS_CENTER.equals(habitat.getType());
    }

    /**
     * Only a non-null timeout from the server overwrites the stored one, so responses without it
     * keep the old value.
     */
    private void applyRadiusTimeout(BkServerResponse response) {
        BkDeviceDate expireDate = response.extendedExpansionRadiusTimeout;
        if (expireDate != null && habitat != null) {
            habitat.setExpansionRadiusTimeout(expireDate);
        }
    }

    /**
     * Decides whether to show the silver request row. villages counts the player's habitats
     * against the mass request threshold: with a threshold of 10, 12 habitats are eligible and 9
     * are not.
     */
    private void bindResourceValues(HabitatUpgradeDetailView view, OwnedHabitat habitat) {
        int villages = player != null ? player.getHabitats().size() : 0;
        boolean silverIsGlobal = defaultValues != null && defaultValues.battleSystemValues.silverIsGlobal;
        boolean massRequestEligible =
                defaultValues != null
                        && defaultValues.featureMassRequestNobleMetals
                        && villages >= defaultValues.massRequestNobleMetalsHabitatCount;
        boolean specialExchangeEligible = defaultValues != null && defaultValues.featureSpecialExchange;

        // Takes the first upgrade row whose getWidth() is 6, the same id used for the resource
        // lookup above.
        HabitatBuilding upgradeInfo = buildUpgradeData();
        GameResource silverResource = gameData != null
                ? (GameResource) gameData.resources.findById(6)
                : null;
        BkValuesView.ValueItem silverValue = null;
        if (upgradeInfo != null && upgradeInfo.getUpgrades() != null) {
            for (Object item : upgradeInfo.getUpgrades()) {
                if (6 == ((BkValuesView.ValueItemSimple) item).getWidth()) {
                    silverValue = (BkValuesView.ValueItem) item;
                    break;
                }
            }
        }

        // Only the id 6 entry of the building's market rates is copied, so getExchangeRateRows
        // sees that entry alone; its first row, if any, is used.
        SparseArray aggregatedStorage = new SparseArray();
        if (building != null) {
            aggregatedStorage.put(6, building.marketRateDictionary.get(6));
        }
        List storageValues = BuildingTypeIds.getExchangeRateRows(aggregatedStorage);
        BkValuesView.ValueItem buildingSilverValue = storageValues.isEmpty() ? null : (BkValuesView.ValueItem) storageValues.get(0);

        // Any of three cases shows the row: a cost row for id 6 exists; the special exchange is on
        // and the building has a rate row; or silver is not global while the mass request is
        // eligible and the resource exists.
        boolean shouldShowResources =
                silverValue != null
                        || (specialExchangeEligible && buildingSilverValue != null)
                        || (!silverIsGlobal && massRequestEligible && silverResource != null);

        if (shouldShowResources) {
            view.addSilverRequest(silverResource, habitat.getResources(), building, villages, silverValue,
                    buildingSilverValue);
        }
    }

    /**
     * True only when the candidate and the current habitat share one public type out of castle,
     * fortress and city. Any other type, or no current habitat, gives false.
     */
    private boolean isUpgradableType(PublicHabitat habitat) {
        if (this.habitat == null) {
            return false;
        }
        return (PublicHabitat.Type.PublicType.CASTLE.equals(habitat.getPublicType()) && this.habitat.getPublicType() == PublicHabitat.Type.PublicType.CASTLE)
                || (PublicHabitat.Type.PublicType.FORTRESS.equals(habitat.getPublicType()) && this.habitat.getPublicType() == PublicHabitat.Type.PublicType.FORTRESS)
                || (PublicHabitat.Type.PublicType.CITY.equals(habitat.getPublicType()) && this.habitat.getPublicType() == PublicHabitat.Type.PublicType.CITY);
    }

    /**
     * Keeps candidates that are not yet in the habitat's expansion map, not targeted by a running
     * job, and of a matching type. An empty input list is returned as it is.
     */
    private List filterVisibleHabitats(OwnedHabitat active, List all, SortedIntSet built) {
        List visible = null;
        if (!all.isEmpty()) {
            visible = new ArrayList(all.size());
            HabitatMap activeHabitatMap = active.getFortressExpansions();
            for (Object item : all) {
                PublicHabitat current = (PublicHabitat) item;
                if (activeHabitatMap.getById(current.getId2()) == null
                        && !built.contains(current.getId2())
                        && isUpgradableType(current)) {
                    visible.add(current);
                }
            }
        }

        return visible != null ? visible : all;
    }

    /**
     * Stores the amount used by the candidate cells and renders again; no request is sent.
     */
    @Override
    public void onAmountSelected(int amount) {
        multiplier = amount;
        updateView();
    }

    /**
     * Switching column mode re-sorts a copy, because availability in the comparator depends on
     * isTwoColumn. It then reapplies the reversal so the user's chosen order stays.
     */
    @Override
    public void onToggled(boolean checked) {
        isTwoColumn = checked;
        if (sortedHabitats != null && habitat != null) {
            ArrayList copy = new ArrayList(sortedHabitats);
            Map models = createHabitatModels(copy);
            List newSort = sortHabitats(copy, habitat, models);
            if (sortReversed.get()) {
                Collections.reverse(newSort);
            }
            sortedHabitats = newSort;
        }
        updateView();
    }

    /**
     * Disposes pending loads and detaches the view; afterwards updateView returns early because
     * view is null.
     */
    @Override
    public void onDestroyView() {
        DisposableUtils.dispose(subscription);
        setView(null);
    }

    /**
     * Shows the crystal speedup confirmation with the expected price and the current gold; the
     * speedup is only sent when the user confirms. The premium popup flag chooses the dialog with
     * icon and button.
     */
    @Override
    public void onOptionsSelected(String[] habitatId, int expectedGold) {
        if (view == null || player == null) {
            return;
        }

        Action choice = () -> retryCrystalSpeedup(habitatId, expectedGold);
        if (defaultValues != null && defaultValues.featurePremiumPopupsNew) {
            view.showUpgradeConfirmation(expectedGold,
                    player.getGold(),
                    StringIds.crystalSpeedupTitle,
                    StringIds.crystalSpeedupMessage,
                    DrawableIds.crystalSpeedupIcon,
                    StringIds.crystalSpeedupButton,
                    choice);
        } else {
            view.showConfirmDialog(expectedGold,
                    player.getGold(),
                    StringIds.crystalSpeedupTitle,
                    StringIds.crystalSpeedupMessage,
                    choice);
        }
    }

    /**
     * Without a stored radius timeout, the expansion is requested at once with budget -1;
     * otherwise the view first shows the timeout date.
     */
    private void showCountdown() {
        if (habitat == null) {
            return;
        }

        BkDeviceDate timeout = habitat.getExpansionRadiusTimeout();
        if (timeout == null) {
            onExpansionAccepted(-1);
            return;
        }

        if (view != null) {
            view.showDateConfirmation(timeout, habitat.getPublicType());
        }
    }

    /**
     * Requests the radius expansion for the habitat and passes the same budget on to
     * handlePurchaseResponse.
     */
    @Override
    public void onExpansionAccepted(int silverBudget) {
        if (context != null && habitat != null) {
            navigator.fetchPlayers(context,
                    habitat.getId2(), silverBudget, response -> handlePurchaseResponse(silverBudget, (BkServerResponse) response));
        }
    }

    /**
     * Every server call in this presenter is skipped until this sets the context.
     */
    @Override
    public void onResult(RxNetHandlerFactory context) {
        this.context = context;
    }

    @Override
    public void attachObserver(MvpView target) {
        setView((HabitatUpgradeDetailView) target);
    }

    /**
     * Gold counterpart of onOptionsSelected: the same dialog choice, with gold texts and
     * retryGoldSpeedup on confirm.
     */
    @Override
    public void onChoiceMade(String[] habitatId, int expectedGold) {
        if (view != null && player != null) {
            Action choice = () -> retryGoldSpeedup(habitatId, expectedGold);
            if (defaultValues != null && defaultValues.featurePremiumPopupsNew) {
                view.showUpgradeConfirmation(expectedGold, player.getGold(),
                        StringIds.goldSpeedupTitle,
                        StringIds.goldSpeedupMessage,
                        DrawableIds.goldSpeedupIcon,
                        StringIds.goldSpeedupButton,
                        choice);
            } else {
                view.showConfirmDialog(expectedGold, player.getGold(),
                        StringIds.goldSpeedupTitle,
                        StringIds.goldSpeedupMessage,
                        choice);
            }
        }
    }

    /**
     * Free slots are the construction upgrade's habitatAmount minus habitats in the map minus
     * running jobs, never below 0. For example 5 - 2 - 1 gives 2, and 3 - 2 - 2 = -1 becomes 0. A
     * missing upgrade gives 0.
     */
    int calculateConstructionLeft(SortedUpgradeList upgradeList,
                              HabitatMap habitatMap,
                              MissionListBase expansionHabitatList) {
        HabitatUpgrade upgrade = (HabitatUpgrade) upgradeList.findByIdentifier(isFortressCenter ? "FortressConstruction"
                : isCityCenter ? "CityConstruction" : "MetropolisConstruction");
        return upgrade != null
                ? Math.max(upgrade.habitatAmount - habitatMap.size() - expansionHabitatList.size(), 0)
                : 0;
    }

    /**
     * Sends the request for the chosen habitat that matches the center type, then refreshes. The
     * parameter shadows the field, which is reached as this.habitat.
     */
    @Override
    public void onHabitatDialogConfirmed(PublicHabitat habitat) {
        if (context != null && this.habitat != null) {
            if (isFortressCenter) {
                navigator.fetchHabitatRecord(context,
                        habitat, this.habitat, this::refreshHabitatData);
            } else if (isCityCenter) {
                navigator.fetchHabitatStatus(context,
                        habitat, this.habitat, this::refreshHabitatData);
            } else if (isMetropolisCenter) {
                navigator.fetchHabitatDetails(context,
                        habitat, this.habitat, this::refreshHabitatData);
            }
        }
    }

    /**
     * Re-reads the habitat from the session before each request, so a change of the selected
     * habitat is picked up. A habitat that is no longer held triggers a sync and a full restart,
     * and a metropolis closes the view.
     */
    public void refreshHabitatData() {
        habitat = session == null ? null : session.getHabitatList();
        if (habitat == null) {
            return;
        }

        if (!isConnectedToHabitat() && context != null) {
            GameSession.sendRequestWithoutData(session, context, this::reloadOnDisconnect);
            return;
        }

        if (view != null && isMetropolis()) {
            view.close();
            return;
        }
        if (context != null) {
            navigator.fetchBuildingInfo(context,
                    habitat.getId2(), response -> handleHabitatResponse((BkServerResponse) response), e -> handleError((Throwable) e));
        }
    }

    /**
     * Entry point that resets all loading: old subscriptions are disposed and a new container is
     * created before anything else. session and its habitat list must be non-null, since both are
     * dereferenced here.
     */
    @Override
    public void showHabitatDetails(Session session, GameModel gameData, DefaultValues defaultValues) {
        DisposableUtils.dispose(subscription);
        subscription = new CompositeDisposable();

        this.session = session;
        this.gameData = gameData;
        this.defaultValues = defaultValues;
        habitat = session.getHabitatList();
        // Uses the building with order 1 in the habitat's building list.
        building = habitat.getBuildings()
                .findBuildingByOrder(gameData, 1);
        updateCenterFlags();

        // The screen closes for a metropolis, for a fortress while featureCity is off, and for a
        // city while featureMetropolis is off. Data loads only when the session is connected.
        if (view != null && (isMetropolis()
                || (PublicHabitat.Type.PublicType.FORTRESS.equals(habitat.getPublicType()) && !defaultValues.featureCity)
                || (PublicHabitat.Type.PublicType.CITY.equals(habitat.getPublicType()) && !defaultValues.featureMetropolis))) {
            view.close();
        } else if (session.isConnected()) {
            habitatProvider = session.getDatabase();
            player = session.getPlayer();
            loadUpgradeData();
        }
    }

    /**
     * Applies a data update by re-reading the habitat and center flags. It then either runs the
     * full load requested by onUpgradeRequested, clearing loadPending, or just renders again.
     */
    @Override
    public void onResourceUpdated(Session session, DataUpdatedEvent update) {
        this.session = session;
        habitat = session.getHabitatList();
        updateCenterFlags();

        if (view != null && isMetropolis()) {
            view.close();
            return;
        }

        habitatProvider = session.getDatabase();
        if (loadPending) {
            loadPending = false;
            loadUpgradeData();
        } else {
            updateView();
        }
    }

    /**
     * Requests the tab's data for the habitat type. Every listed type except METROPOLIS_CENTER
     * renders again on reply; that one uses noop, and types without a case send nothing.
     */
    @Override
    public void onTabSelected(int tabIndex) {
        if (context != null && habitat != null) {
            switch (habitat.getType()) {
                case BASE:
                    navigator.fetchCastleRanking(context,
                            habitat.getId2(), tabIndex, this::updateView);
                    break;
                case FORTRESS_CENTER:
                    navigator.fetchStockpile(context,
                            habitat, tabIndex, this::updateView);
                    break;
                case FORTRESS:
                    navigator.fetchCastleLevel(context,
                            habitat.getId2(), tabIndex, this::updateView);
                    break;
                case CITY_CENTER:
                    navigator.fetchCastleArmy(context,
                            habitat, tabIndex, this::updateView);
                    break;
                case CITY:
                    navigator.fetchUnits(context,
                            habitat.getId2(), tabIndex, this::updateView);
                    break;
                case METROPOLIS_CENTER:
                    navigator.fetchTroopCount(context,
                            habitat, tabIndex, HabitatUpgradeDetailPresenter2::noop);
                    break;
            }
        }
    }

    /**
     * Reverses a copy rather than the list itself, and flips sortReversed so that onToggled can
     * reapply the reversal after re-sorting.
     */
    @Override
    public void toggleSortOrder() {
        if (sortedHabitats != null) {
            ArrayList copy = new ArrayList(sortedHabitats);
            Collections.reverse(copy);
            sortedHabitats = copy;
        }

        boolean updatedFlag = !sortReversed.get();
        sortReversed.set(updatedFlag);
        updateView();
    }

    /**
     * Works out the action button and upgrade availability. A center is blocked while it has a
     * pending upgrade or any fortress expansion, and a blocked center can neither upgrade nor act
     * on its running job. Other types depend only on isBuildable.
     */
    void prepareActions(HabitatUpgrade upgrade) {
        if (habitat == null) {
            return;
        }

        HabitatUpgradeCellHelper cellHelper = new HabitatUpgradeCellHelper(habitat, upgrade, activeModifiers, selectedUnits);
        HabitatMap habitatMap = habitat.getFortressExpansions();
        boolean blocked = habitat.hasPendingUpgrade() || habitatMap.size() > 0;
        upgradeAvailable = cellHelper.isBuildable() && (!isCenter() || !blocked);
        boolean jobActionAllowed = !(isCenter() && blocked);
        ConstructionJob job = habitat.findActiveUpgradeOrder(GameSession2.getInstance().getGameState().habitatUpgrades);
        if (jobActionAllowed && job != null) {
            // The running job offers one of two speedups, depending on its progress and remaining time.
            BkDeviceDate completion = job.getCompleteDate();
            if (completion != null && completion.isInFuture()) {
                long remaining = completion.remainingMillis();
                // Half the job's duration in milliseconds: a 600 s job gives 300000 ms.
                long threshold = job.getDurationInSeconds() * 500L;
                // Crystal needs a duration factor of at least 0.5 and at least half the duration
                // left. For a 600 s job with factor 0.8, 400 s left gives crystal and 200 s left
                // gives gold.
                if (!(job.getDurationFactor() < 0.5) && remaining >= threshold) {
                    pendingAction = () -> requestCrystalSpeedup(job, upgrade);
                    actionTextId = DrawableIds.crystalSpeedupAction;
                } else {
                    pendingAction = () -> requestGoldSpeedup(job, upgrade);
                    actionTextId = DrawableIds.goldSpeedupAction;
                }
            }
            actionsVisible = true;
        } else if (canExpandRadius()) {
            pendingAction = this::showCountdown;
            // The button shows only while no radius timeout is stored.
            actionsVisible = habitat.getExpansionRadiusTimeout() == null;
            // The action button shows an icon (as the speed-ups do): the distance upgrade's.
            actionTextId = habitat.getPublicType().res.getDistanceUpgradeIcon();
        } else {
            actionTextId = 0;
            pendingAction = null;
        }
    }

    public void setView(HabitatUpgradeDetailView view) {
        this.view = view;
    }

    /**
     * True only when the session is connected and its player still lists the current habitat.
     */
    boolean isConnectedToHabitat() {
        return session != null
                && habitat != null
                && session.isConnected()
                && session.getPlayer().getHabitats2().containsHabitat(habitat);
    }

    private boolean isCenter() {
        return isFortressCenter || isCityCenter || isMetropolisCenter;
    }

    private boolean isMetropolis() {
        return habitat != null && PublicHabitat.Type.METROPOLIS.equals(habitat.getType());
    }

    /**
     * A building qualifies while it has upgrades left and the queue has not finished them.
     */
    private boolean canUseBuilding(Building building) {
        return building != null
                && habitat != null
                && !building.hasNoUpgrades()
                && !building.hasFinishedUpgrade(habitat.getBuildingQueue());
    }

    private static void noop() {
    }

    /**
     * Runs on the io scheduler through observeModifierIds and reads fields set on the main path.
     */
    private int[] fetchModifierIds() {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(habitat, session, gameData);
    }

    /**
     * With no habitat an empty skill list is returned; otherwise player must be set, because its
     * id is read.
     */
    private SkillList fetchPlayerSummary() {
        return habitat != null
                ? HeroSelections.INSTANCE.getActiveHeroSkills(session, gameData, habitat.getId2(), player.getId())
                : new SkillList(0);
    }

    private int[] fetchSpecialIds() {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(habitat, session, gameData);
    }

    /**
     * Each of the three reload callbacks restarts the screen through showHabitatDetails with the
     * current game state and defaults.
     */
    private void reloadOnDisconnect() {
        showHabitatDetails(session, GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues());
    }

    private void reloadOnError() {
        showHabitatDetails(session, GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues());
    }

    /**
     * Turns each combined emission into an empty completable, so only completion and errors reach
     * the subscriber.
     */
    private static CompletableSource emptyCompletable(Boolean ignored) {
        return Completable.complete();
    }

    private void reloadAfterSync() {
        showHabitatDetails(session, GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues());
    }

    /**
     * The gold path refreshes database items afterwards; the crystal path does not.
     */
    private void retryGoldSpeedup(String[] habitatId, int expectedGold) {
        performSpeedup(habitatId, expectedGold, true);
    }

    private void retryCrystalSpeedup(String[] habitatId, int expectedGold) {
        performSpeedup(habitatId, expectedGold, false);
    }

    // Own habitats first, matching ones before the rest; then by distance, then by name.
    private List sortHabitats(List habitats, OwnedHabitat active, Map models) {
        // Sorts the given list in place and returns it. With no player every pair compares equal,
        // and because Collections.sort is stable, the order stays unchanged.
        Collections.sort(habitats, new Comparator<PublicHabitat>() {
            private int compareByAvailability(PublicHabitat lhs, PublicHabitat rhs) {
                ExpansionRequirement l = (ExpansionRequirement) models.get(lhs);
                boolean lCondition =
                        l != null && l.isAvailable(getModifiers(HabitatUpgradeDetailPresenter2.this), getSelectedUnits(HabitatUpgradeDetailPresenter2.this), getColumnFlag(HabitatUpgradeDetailPresenter2.this));
                        boolean rCondition =
                                models.get(rhs) != null && ((ExpansionRequirement) models.get(rhs)).isAvailable(getModifiers(HabitatUpgradeDetailPresenter2.this), getSelectedUnits(HabitatUpgradeDetailPresenter2.this), getColumnFlag(HabitatUpgradeDetailPresenter2.this));
                // An available habitat goes before an unavailable one; two habitats with the same
                // availability fall back to distance.
                return lCondition == rCondition ? compareByDistance(lhs, rhs) : lCondition ? -1 : 1;
            }

            private int compareByDistance(PublicHabitat lhs, PublicHabitat rhs) {
                // Nearer habitats sort first: distances 3 and 7 give -4, so the first one leads.
                // Equal distances fall back to display names.
                int byDistance = active.distanceToHabitat(lhs) - active.distanceToHabitat(rhs);
                return byDistance == 0 ? compareByName(lhs, rhs) : byDistance;
            }

            @Override
            public int compare(PublicHabitat lhs, PublicHabitat rhs) {
                if (getPlayerOf(HabitatUpgradeDetailPresenter2.this) == null) {
                    return 0;
                } else {
                    HabitatMap habitats = getPlayerOf(HabitatUpgradeDetailPresenter2.this).getHabitats();
                    boolean lOwned = habitats.containsHabitat(lhs);
                    boolean rOwned = habitats.containsHabitat(rhs);

                    return lOwned && rOwned ? compareByAvailability(lhs, rhs) :
                            lOwned ? -1 : rOwned ? 1 : compareByDistance(lhs, rhs);
                }
            }

            private int compareByName(PublicHabitat lhs, PublicHabitat rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });

        return habitats;
    }

    /**
     * These static accessors let the comparator read the presenter's current state at compare
     * time.
     */
    static boolean getColumnFlag(HabitatUpgradeDetailPresenter2 p) {
        return p.isTwoColumn;
    }

    static ModifierList getModifiers(HabitatUpgradeDetailPresenter2 p) {
        return p.activeModifiers;
    }

    static Player2 getPlayerOf(HabitatUpgradeDetailPresenter2 p) {
        return p.player;
    }

    static List getSelectedUnits(HabitatUpgradeDetailPresenter2 p) {
        return p.selectedUnits;
    }
}
