/*
 * Drives the send-attack screen: showHabitat loads the source habitat, target habitat and optional
 * transit, then subscribes a pipeline to unitRecalculatingSubject, and each emission on that
 * subject reloads units, conquer resources and modifier ids in the background and pushes them to
 * the view on the main thread. Handlers such as showStock, showHabitatIndex and showUnits change
 * offenseUnits or unitCounts and emit on the subject again. When a transit exists, a 500 ms timer
 * re-reads the units and updates the view when the selected count changes. refresh builds an
 * AttackRequest from offenseUnits and unitCounts. The transit callback passes through
 * confirmAttack, which saves the attack percentage before reporting the result.
 */
package app.attack2;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.dranonix.DranoNixHelper;
import app.androidutil.SparseIntArrayUtilsKt;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.combat.CombatUnitCache;
import app.combat.TransitPresenter;
import app.attack.CountryBenefitHelper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import dialog.DialogArgs;
import game.modifiers.HeroSelections;
import app.log.Logger;
import app.model.collections.AbstractModelList;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.FlowableEmitter;
import rxutil.DisposableUtils;
import org.reactivestreams.Publisher;
import app.errors.SchedulerProvider;
import app.errors.TransitFactory;
import app.transit.AttackRequest;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequester;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequests;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.bk.util.game.UnitArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import io.reactivex.BackpressureStrategy;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fields used here but not declared here (habitat, habitatModel, sessionModel, settings,
 * defaultValues, view, handlerFactory, requests, transitCallback, pendingDate, startDate, endDate)
 * are inherited from TransitPresenter. view is cast to HabitatOverviewView at each screen call.
 */
public class SendAttackPresenter extends TransitPresenter implements HabitatDetailView {

    /**
     * Reads and stores the saved attack percentage, computes offense counts for a percentage, and
     * its calculated state decides whether the default selection is applied.
     */
    private final CombatUnitCache unitSelector = new CombatUnitCache();
    private final CastleNetworkRequester requestHandler = new CastleNetworkRequests();
    /**
     * Rebuilt on every pipeline result in buildUnitSelection, and read by the ruby cost, travel
     * time and unit categorization, so those values follow the latest modifiers.
     */
    private final ModifierList selectedUnits = new ModifierList();
    /**
     * A PublishSubject does not replay, so emissions made before initializeUnitChangeObservable
     * subscribes are lost.
     */
    private final PublishSubject<Boolean> unitRecalculatingSubject = PublishSubject.create();

    /**
     * Resource amounts keyed by resource id, sent as the attack's resources. showUnits replaces
     * the whole array.
     */
    SparseIntArray unitCounts = new SparseIntArray();
    /**
     * Unit id to count to send. showStock replaces it, updateOffenseSelection rewrites it in
     * place, and the pipeline and timer prune entries that are zero or no longer available.
     */
    private SparseIntArray offenseUnits = new SparseIntArray();
    private PreferenceStore synchronizedAttackSettings;
    /**
     * Zero means no value loaded yet. showHabitat reads the stored value only in that case.
     */
    private int attackPercent = 0;
    private CategorizedUnits categorizedUnits;
    /**
     * Last selected count seen by the timer. reset sets it to -1 so the first timer result always
     * passes hasUnitsChanged.
     */
    private int unitCount;
    private Player2 player;
    private int attackCost = 0;
    private Transit transit;
    /**
     * Transits built from the server response, or null when the "Transit" feature is off.
     */
    private TransitList attackCalculation;
    private CompositeDisposable disposables;
    private boolean viewImprovementsEnabled = false;
    private Disposable unitDisposable;
    /**
     * Last resource map delivered to onDataLoaded. refreshUnits reads it for the blocker check.
     */
    private SparseArray<Pair<Resource, Integer>> conquerResources;

    private final SchedulerProvider schedulers;

    SendAttackPresenter(SchedulerProvider schedulerProvider) {
        schedulers = schedulerProvider;
    }


    /**
     * Sums outgoing attacker amounts for resource ids 6 and 8 from the habitat's transits merged
     * with extraTransits, adds the player's troop map entries for the same habitat id, and returns
     * a pair only for each id with a positive total and a known game resource. Example: outgoing
     * {6: 100}, troop map {6: 20, 8: 0} gives one pair for id 6 with 120.
     */
    private List<Pair<GameResource, Integer>> collectTransitResources(TransitList extraTransits) {
        int id = this.habitat.getId2();

        TransitList transitList = TransitList.merge(habitat.collectTransits(player), extraTransits).filterBySource(id).ofType(Transit.Type.ATTACKER);
        SparseIntArray resources = transitList.getOutgoingAmounts();

        int lumber = resources.get(6);
        int stone = resources.get(8);

        // Without a per-habitat troop map, only the flat troop count is added, and only to the id
        // 6 total. With no player, only the transit amounts count.
        if (player == null || player.getHabitatTroopMap() == null) {
            if (player != null) {
                lumber += player.getTroopCountMap().get(id);
            }
        } else {
            // A habitat missing from the troop map contributes 0 to both totals.
            final SparseIntArray team = (SparseIntArray) player.getHabitatTroopMap().get(id);
            lumber += team == null ? 0 : team.get(6);
            stone += team != null ? team.get(8) : 0;
        }

        GameModel gameModel = this.settings;
        AbstractModelList<GameResource> gameResources = gameModel != null ? gameModel.resources : null;

        List<Pair<GameResource, Integer>> transitResources = new ArrayList<>();

        GameResource wood = gameResources != null ? gameResources.findById(6) : null;
        if (lumber > 0 && wood != null) {
            transitResources.add(new Pair<>(wood, lumber));
        }

        GameResource stoneGameResource = gameResources != null ? gameResources.findById(8) : null;
        if (stone > 0 && stoneGameResource != null) {
            transitResources.add(new Pair<>(stoneGameResource, stone));
        }

        return transitResources;
    }

    /**
     * The base Flowable emits the single map built by fillConquerResource. When the ruby feature
     * is on and all inputs exist, combineLatest waits for the player buildings, loaded on the data
     * thread, and adds the id 8 entry.
     */
    private Flowable<SparseArray> buildConquerRubyObservable() {
        Flowable<SparseArray> conquerResourcesObservable = Flowable.create(this::fillConquerResource, BackpressureStrategy.BUFFER);
        if (defaultValues == null || !defaultValues.featureRuby || sessionModel == null || player == null || habitat == null) {
            return conquerResourcesObservable;
        }
        Flowable<? extends List> sessionBuildingsFlowable = sessionModel.getDatabase().loadPlayerBuildings(player.getPlayerBuildingArray())
                .toFlowable()
                .subscribeOn(schedulers.dataThread());

        return Flowable.combineLatest(
                conquerResourcesObservable,
                sessionBuildingsFlowable,
                this::addConquerRubyResource
        );
    }

    private Maybe<int[]> createGlobalBuildingsObservable() {
        return Maybe.fromCallable(this::createGlobalBuildingIds).subscribeOn(schedulers.background());
    }

    private Maybe<int[]> createHabitatUnitsObservable() {
        // Ids are captured when the Maybe is built and fall back to -1 when the model is missing.
        final int habitatId = habitatModel != null ? habitatModel.getId2() : -1;
        final int playerId = player != null ? player.getId() : -1;
        return Maybe.fromCallable(() -> createHabitatUnitIds(habitatId, playerId))
                .subscribeOn(schedulers.background());
    }

    private Maybe<int[]> createSubscriptionObservable() {
        return Maybe.fromCallable(this::createSubscriptionUnitIds).subscribeOn(schedulers.background());
    }

    /**
     * Returns the amounts of the first local unit group, or an empty array when the habitat or
     * that group is null.
     */
    private SparseIntArray getHabitatUnits(OwnedHabitat ownedHabitat) {
        HabitatUnitGroup localUnits = ownedHabitat != null ? ownedHabitat.getLocalUnitGroups().getFirst() : null;
        return localUnits != null ? localUnits.getUnitAmounts() : new SparseIntArray();
    }

    /**
     * Local units are read at subscription time, then categorization runs on the background
     * scheduler.
     */
    private Maybe<CategorizedUnits> createUnitChangeObservable() {
        final Maybe<SparseIntArray> localUnitObservable =
                Maybe.fromCallable(this::getHabitatUnitsForSubscription);
        return localUnitObservable
                .observeOn(schedulers.background())
                .flatMap(this::createUnitsObservable);
    }

    private void initializeUnitChangeObservable() {
        Logger.tag("SendAttackPresenter").debug("initializeUnitChangeObservable");
        // Computed once per showHabitat, so a change in the first-habitat end date is only seen on
        // the next setup.
        final boolean newbieEndWithConquest = defaultValues != null
                && defaultValues.featureNewbieProtectionEndsWithConquest
                && habitat != null
                && !habitat.isFree()
                && player != null
                && player.getFirstHabitatEndDate() != null && player.getFirstHabitatEndDate().isInFuture();

        final List banners = sessionModel != null ? sessionModel.getDatabase().getAllianceModifiers() : Collections.emptyList();

        final List<Modifier> userSelection = DranoNixHelper.createModifiers(settings != null ? settings.allianceBuffs : null, banners);

        // Building and subscription ids are captured here, once, and reused by every
        // recalculation.
        final String[] buildingIds = sessionModel != null ? sessionModel.getPlayer().getPlayerBuildingArray() : new String[0];
        final String[] subscriptionIds = sessionModel != null ? sessionModel.getPlayer().getPlayerSubscriptionArray() : new String[0];

        // switchMap drops a combined load still in flight when a new trigger arrives, and LATEST
        // keeps only the newest pending trigger.
        Flowable<SparseArray> observable = unitRecalculatingSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(schedulers.background())
                .switchMap(hasFreshData -> createCombinedObservable(buildingIds, subscriptionIds, userSelection, hasFreshData))
                .observeOn(schedulers.mainThread());

        final Disposable subscription = observable.subscribe(sparseArray -> onDataLoaded(newbieEndWithConquest, sparseArray), SendAttackPresenter::logError);
        // disposables is created in showHabitat just before this method runs.
        DisposableUtils.requireNotNull(disposables);
        disposables.add(subscription);
    }


    /**
     * Emits one map with an entry for id 6 paired with the player's maximum amount for the target
     * habitat's public type. A missing input throws, which ends the subscription made in
     * initializeUnitChangeObservable, so later triggers go unhandled until showHabitat subscribes
     * again.
     */
    private void fillConquerResource(FlowableEmitter emitter) {
        if (habitatModel == null || habitat == null || sessionModel == null || player == null) {
            throw Exceptions.propagate(new IllegalStateException(String.format("Insufficient parameters sourceHabitat = %s, destinationHabitat = %s, session = %s, player = %s", habitatModel, habitat, sessionModel, player)));
        }

        final Resource resource = habitatModel.getResources().getResource(6);

        if (resource == null) {
            throw Exceptions.propagate(new IllegalStateException("No resource for given primaryConquerResourceId: 6"));
        }

        SparseArray<Pair<Resource, Integer>> conquerResourcesPair = new SparseArray<>();
        // SparseIntArray.get returns 0 for a missing key, so a type with no amount gives 0.
        final SparseIntArray maxConquer = player.getConquerResourceAmountForType(habitat.getPublicType());
        final int ruby = maxConquer.get(6);
        conquerResourcesPair.append(6, new Pair<>(resource, ruby));

        emitter.onNext(conquerResourcesPair);
    }

    /**
     * Returns without emitting when inputs are missing. Otherwise the response handler stores the
     * transits and triggers the recalculation.
     */
    private void requestServerData() {
        if (handlerFactory == null || sessionModel == null || view == null || habitat == null) {
            return;
        }
        requestHandler.loadHabitatTransits(handlerFactory, habitat.getId2(), response -> onResponseReceived((BkServerResponse) response));
    }

    /**
     * Builds a Resource for id 8 from the level and storage found in the player buildings, pairs
     * it with the amount configured for the target's public type id, and adds it to the same map
     * it was given.
     */
    private SparseArray<Pair<Resource, Integer>> addConquerRubyResource(SparseArray<Pair<Resource, Integer>> resources, List buildings) {
        final Resource ruby = new Resource();
        final Pair<Integer, Integer> levelAndStorage = PlayerBuildingUtils.getLevelAndStorage(buildings, 8);
        ruby.init(8, levelAndStorage.first, levelAndStorage.second, 0);
        final int ruledAmountDefault = defaultValues.battleSystemValues.conquerHabitatRubyAmountDictionary.get(this.habitat.getPublicType().id);
        resources.append(ruby.getType(), new Pair<>(ruby, ruledAmountDefault));

        return resources;
    }

    private Maybe<CategorizedUnits> createUnitsObservable(SparseIntArray localUnits) {
        if (settings == null || player == null || habitatModel == null) {
            Logger.tag("SendAttackPresenter").warn("Contains empty data. GameModel: " + settings + " player: " + (player != null ? player.toString() : "null") + " sourceHabitat: " + habitatModel);
            // An empty Maybe makes combineLatest in createCombinedObservable complete without
            // calling the combiner, so the view is not updated for that trigger.
            return Maybe.empty();
        }
        return Maybe.fromCallable(() -> createCategorizedUnits(localUnits));
    }

    /**
     * The percentage is stored before the callback runs, so the next showHabitat restores it.
     */
    private void proceedWithAttack(ResultCallback callback, AttackRequest.Params params) {
        saveAttackPercent();
        callback.onResult(params);
    }

    /**
     * When the view is not loading and a handler factory exists, doAttack is handed to the session
     * request. Otherwise it runs at once.
     */
    private void confirmAttack(final ResultCallback callback, final Session session, final AttackRequest.Params params) {
        final Action doAttack = () -> proceedWithAttack(callback, params);
        if (view != null && !((HabitatOverviewView) view).isLoading() && this.handlerFactory != null) {
            GameSession.sendRequestWithoutData(session, this.handlerFactory, doAttack);
        } else {
            // Without the session request, the attack goes ahead directly.
            doAttack.call();
        }
    }

    /**
     * Combiner for createCombinedObservable. It stores the units, joins all id arrays, and keeps
     * only the ids found in settings.modifiers, dropping unknown ids. It then rebuilds
     * selectedUnits, computes the ruby cost and removes zero counts from offenseUnits. The conquer
     * map is returned unchanged.
     */
    private SparseArray<Pair<Resource, Integer>> buildUnitSelection(List<Modifier> userSelection, CategorizedUnits units, SparseArray<Pair<Resource, Integer>> conquerData, int[] heroSelection, int[] allianceSelection,
                                                                    int[] subscriptionBonus, int[] habitatModifiers, int[] habitatTypeModifiers) {

        Logger.tag("SendAttackPresenter").debug("switchMap");
        categorizedUnits = units;
        final int[] ints = ArrayUtils.concatAll(habitatModifiers, heroSelection, allianceSelection, habitatTypeModifiers, subscriptionBonus);
        final AbstractModelList<Modifier> modifiers = new ModifierList(ints.length);
        for (int id : ints) {
            Modifier modifier = settings != null ? settings.modifiers.findById(id) : null;
            if (modifier != null) {
                modifiers.add(modifier);
            }
        }

        // Clearing first keeps modifiers from an earlier emission from piling up. The user
        // selection is appended after the resolved ids.
        selectedUnits.clear();
        selectedUnits.addAllFrom(modifiers);
        selectedUnits.addAllObjects(userSelection);

        if (habitatModel != null) {
            // Without a source habitat, attackCost keeps its previous value.
            attackCost = UnitArrayUtils.sumUnitStat(offenseUnits, habitatModel, selectedUnits);
        }

        SparseIntArrayUtilsKt.removeZeroValues(offenseUnits);

        return conquerData;
    }

    /**
     * Each Maybe emits at most once, so the combiner runs at most once per trigger, and not at all
     * if any source is empty. Arguments reach buildUnitSelection by position: the third source
     * fills heroSelection, the fourth allianceSelection, the fifth subscriptionBonus, the sixth
     * habitatModifiers and the seventh habitatTypeModifiers.
     */
    private Publisher<SparseArray> createCombinedObservable(String[] buildingIds, String[] subscriptionIds, List<Modifier> userSelection, Boolean hasFreshData) {
        return Flowable.combineLatest(createUnitChangeObservable().toFlowable(),
                buildConquerRubyObservable(),
                createSubscriptionObservable().toFlowable(),
                createHabitatUnitsObservable().toFlowable(),
                createGlobalBuildingsObservable().toFlowable(),
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(sessionModel, settings, buildingIds, schedulers).toFlowable(),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(sessionModel, settings, subscriptionIds, schedulers).toFlowable(),
                (freshData, results, heroSelection, allianceSelection, subscriptionBonus, habitatModifiers, habitatTypeModifiers) -> buildUnitSelection(userSelection, freshData, results, heroSelection, allianceSelection, subscriptionBonus, habitatModifiers, habitatTypeModifiers));
    }

    /**
     * Does nothing until categorizedUnits has been set by buildUnitSelection. It redraws the
     * units, then the cost, then restores any resource amounts, and then recomputes travel time
     * from the current offenseUnits.
     */
    private void onDataLoaded(boolean newbieEndWithConquest, SparseArray<Pair<Resource, Integer>> resources) {
        Logger.tag("SendAttackPresenter").debug("subscribe");
        if (view != null && habitat != null && habitatModel != null && player != null && categorizedUnits != null) {
            conquerResources = resources;
            updateUnitsView(habitat, categorizedUnits, offenseUnits, getTransitInfo(), transit != null, conquerResources, newbieEndWithConquest, collectTransitResources(attackCalculation));
            Logger.tag("SendAttackPresenter").debug("updateView with data");
            showRubyCost(attackCost);
            if (unitCounts.size() > 0) {
                showUnits(unitCounts);
            }
            showAttackTime();

            // The timer only runs for an existing transit, because units can change while it is
            // under way.
            if (transit != null) {
                startRecalculationTimer();
            }
        }
    }

    private static void logError(Throwable throwable) {
        Logger.tag("SendAttackPresenter").error(throwable);
    }

    /**
     * Stores the transits first so collectTransitResources sees them when the triggered
     * recalculation completes.
     */
    private void onResponseReceived(BkServerResponse response) {
        this.attackCalculation = TransitFactory.buildTransits(response, sessionModel.getDatabase(), habitat);
        unitRecalculatingSubject.onNext(true);
    }

    /**
     * With the "Transit" feature, the recalculation waits for the server transits. Otherwise stale
     * transits are cleared and it starts at once.
     */
    private void updateView() {
        Logger.tag("SendAttackPresenter").debug("updateView");
        if (sessionModel != null && view != null && habitat != null && habitatModel != null && player != null) {
            if (sessionModel.hasFeature("Transit")) {
                requestServerData();
            } else {
                attackCalculation = null;
                Logger.tag("SendAttackPresenter").debug("mUnitRecalculatingSubject.onNext");
                unitRecalculatingSubject.onNext(true);
            }
        }
    }

    /**
     * Recording the count makes hasUnitsChanged pass only on a later change. The timer stops once
     * every unit is selected.
     */
    private void onUnitsSelected(CategorizedUnits unitsSelected) {
        unitCount = unitsSelected.getSelectedCount();

        if (view != null) {
            ((HabitatOverviewView) view).updateCategorizedUnits(unitsSelected, offenseUnits);
        }

        if (unitsSelected.getSelectedCount() == unitsSelected.getTotalCount()) {
            cancelRecalculation();
        }
    }

    private void removeUnavailableUnits(CategorizedUnits categorizedUnits) {
        // Walk backwards so that deleting a key does not skip the following entry.
        for (int index = offenseUnits.size() - 1; index >= 0; index--) {
            final int unitId = offenseUnits.keyAt(index);
            if (!categorizedUnits.hasUnitWithId(unitId)) {
                offenseUnits.delete(unitId);
            }
        }
    }

    /**
     * New arrays replace the old ones rather than clearing them. attackPercent is not touched, so
     * it survives into the next showHabitat.
     */
    private void reset() {
        cancelRecalculation();
        pendingDate = null;
        unitCounts = new SparseIntArray();
        offenseUnits = new SparseIntArray();
        unitCount = -1;

        unitSelector.reset();
    }

    /**
     * The key carries the session prefix, and the habitat id is -1 when no target is set.
     */
    private void saveAttackPercent() {
        if (sessionModel != null) {
            final int habitatId = habitat != null ? habitat.getId2() : -1;
            unitSelector.storeInt(synchronizedAttackSettings, habitatId, sessionModel.getPrefix() + "synchronized-attack-percent", attackPercent);
        }
    }

    /**
     * Does nothing when no timer was started or it is already disposed.
     */
    private void cancelRecalculation() {
        final Disposable disposable = unitDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            unitDisposable.dispose();
        }
    }

    private void showRubyCost(int attackCost) {
        if (view != null) {
            ((HabitatOverviewView) view).showSelection(attackCost);
        }
    }

    /**
     * Computes offense counts for the percentage and writes them into the existing offenseUnits
     * through replaceContents rather than reassigning the field.
     */
    private void updateOffenseSelection(int attackPercent) {
        final SparseIntArray stock = unitSelector.calculateLosses(categorizedUnits, "Offense", attackPercent);
        SparseIntArrayUtilsKt.replaceContents(offenseUnits, stock);
    }

    private void startRecalculationTimer() {
        if (transit == null || habitat == null || habitatModel == null) return;

        // Cancelling first keeps at most one timer subscription in unitDisposable.
        cancelRecalculation();

        // Polls every 500 ms; switchMapMaybe drops an unfinished unit calculation when the next
        // tick arrives, and onBackpressureDrop discards ticks the chain cannot keep up with.
        unitDisposable = Flowable.interval(500, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .subscribeOn(schedulers.background())
                .switchMapMaybe(aLong -> createUnitsForTimer(aLong))
                .observeOn(schedulers.mainThread())
                .map(this::removeUnavailable)
                .filter(this::hasUnitsChanged)
                .doOnNext(this::onUnitsSelected)
                .doOnComplete(this::cancelRecalculation)
                .doOnError(this::onRecalculationError)
                .subscribe(units -> { }, SendAttackPresenter::logError);

    }

    /**
     * Hides progress and shows the target. When attackInfo is null, it draws the unit lists,
     * conquer resources, transit list, transit state and buttons. Progress is then shown again,
     * and its visibility depends on whether any offense units are selected.
     */
    private void updateUnitsView(PublicHabitat habitat, CategorizedUnits categorizedUnits, SparseIntArray sentUnits, DialogArgs attackInfo, boolean isMyHabitat, SparseArray<Pair<Resource, Integer>> partialConquerResources,
                                 boolean newbieEndWithConquest, List<Pair<GameResource, Integer>> collectedTransits) {
        if (view != null) {
            ((HabitatOverviewView) view).hideProgress();
            if (sessionModel != null) {
                ((HabitatOverviewView) view).showPublicHabitat(habitat, attackInfo, isMyHabitat, false);
            }
            if (attackInfo == null) {
                // Captured before the views are drawn, so the default percentage is applied only
                // before the first calculation and later user edits are kept.
                final boolean reset = !unitSelector.isCalculated();
                final boolean multiSelectDefault = defaultValues != null && defaultValues.featureUnitsMultiSelection && transit != null && unitSelector.hasUsableUnits(categorizedUnits, "Offense");
                if (multiSelectDefault) {
                    ((HabitatOverviewView) view).showMessage(attackPercent);
                }
                ((HabitatOverviewView) view).showCategorizedUnits(categorizedUnits, sentUnits);
                if (partialConquerResources != null) {
                    ((HabitatOverviewView) view).showArmy(partialConquerResources, unitCounts, newbieEndWithConquest, viewImprovementsEnabled);
                }

                ((HabitatOverviewView) view).showList(collectedTransits);

                final boolean transitPossible = transit != null && transit.isBattleDue(sessionModel.getPlayer(), sessionModel.getHabitatList());

                // Example: with no transit, transitPossible is false and enableCancel is true.
                // With a transit whose battle is due, both buttons flip.
                final boolean enableCancel = transit == null || !transitPossible;

                ((HabitatOverviewView) view).showTransit(transit, enableCancel);
                ((HabitatOverviewView) view).setButtonsEnabled(transitPossible, unitCounts.size() > 0, viewImprovementsEnabled);

                if (reset && multiSelectDefault) {
                    updateOffenseSelection(attackPercent);
                }
            }
            ((HabitatOverviewView) view).showProgress();
            ((HabitatOverviewView) view).setProgressVisible(offenseUnits.size() > 0);
        }
    }

    /**
     * Runs the blocker check only when the feature is on, the player owns at most the configured
     * number of habitats, and conquer resources are loaded. Example: conquer {6: 50, 8: 10} with
     * unitCounts {6: 20}. Entry 6 has 20 < 50, which clears allUnitLeft, and entry 8 has 0 < 10,
     * so the dialog shows 50 and 10. With {6: 50}, the loop breaks and the attack is sent. With
     * nothing sent, allUnitLeft stays true and the attack is sent.
     */
    @Override
    public void refreshUnits() {
        boolean allUnitLeft = true;
        boolean insufficientRuby = true;

        if (defaultValues != null
                && defaultValues.featureAttackBlockerPopup
                && player != null
                && player.getHabitats().size() <= defaultValues.attackBlockerPopupHabitatCount
                && conquerResources != null) {
            for (int i = 0; i < conquerResources.size(); i++) {
                Pair<Resource, Integer> conquerResource = conquerResources.valueAt(i);

                final Resource resource = conquerResource.first;
                final int resourceId = resource.getType();
                final int conquerAmount = conquerResource.second;

                // A missing key also gives 0, so the size check only short-circuits the empty
                // case.
                final int unit = unitCounts.size() > 0 ? unitCounts.get(resourceId) : 0;
                if (unit >= conquerAmount) {
                    insufficientRuby = false;
                    break;
                }

                if (allUnitLeft && unit != 0) allUnitLeft = false;
            }

            // The blocker popup is shown when some, but not enough, conquer resources are sent.
            if (view != null && insufficientRuby && !allUnitLeft) {
                final Pair<Resource, Integer> conquerStone = conquerResources.get(6, null);
                final Pair<Resource, Integer> conquerRuby = conquerResources.get(8, null);

                ((HabitatOverviewView) view).showConfirmationDialog(conquerStone != null ? conquerStone.second : 0,
                        conquerRuby != null ? conquerRuby.second : 0);
            } else {
                refresh();
            }

        } else {
            refresh();
        }
    }

    /**
     * The index is used directly as the attack percentage. The offense selection is recomputed
     * before the trigger so cost and time follow it.
     */
    @Override
    public void showHabitatIndex(int index) {
        attackPercent = index;
        updateOffenseSelection(attackPercent);
        unitRecalculatingSubject.onNext(true);
    }

    /**
     * Returns silently when transitCallback is null, for example after onDestroyView. The arrival
     * date comes from the travel time of the current offenseUnits.
     */
    @Override
    public void refresh() {
        Logger.tag("SendAttackPresenter").debug(offenseUnits.toString());
        if (handlerFactory == null || habitatModel == null || habitat == null || transitCallback == null) {
            return;
        }
        AttackRequest.Params params = AttackRequest.Builder
                .create(habitatModel.getId2(), habitat.getId2(), true)
                .withTransit(transit)
                .units(offenseUnits)
                .resources(unitCounts)
                .arrivalDate(getAttackDate())
                .build();
        requests.sendTransit(handlerFactory, Transit.Type.ATTACKER.id, params, transitCallback);
        SoundManager.playAttack();
    }

    @Override
    public void showUnits(SparseIntArray unitCounts) {
        this.unitCounts = unitCounts;

        if (view != null) {
            ((HabitatOverviewView) view).showReinforcements(unitCounts);
        }
    }

    /**
     * An empty selection also clears the pending date. The trigger then recomputes cost and
     * modifiers for the new stock.
     */
    @Override
    public void showStock(SparseIntArray stock) {
        offenseUnits = stock;

        if (stock.size() == 0) {
            pendingDate = null;
        }

        unitRecalculatingSubject.onNext(true);

        if (view != null) {
            ((HabitatOverviewView) view).showStock(stock);
        }
    }

    /**
     * Order matters. Old subscriptions are disposed and fields set before
     * initializeUnitChangeObservable subscribes, and updateView comes last because its first
     * emission on the subject would be lost without that subscription.
     */
    @Override
    public void showHabitat(Session session, GameModel model, DefaultValues defaults, PreferenceStore synchronizedAttackSettings, String transitId, int ownedHabitatId, int publicHabitatId, ResultCallback callback) {
        super.setup(session, defaults, model);

        reset();
        DisposableUtils.dispose(disposables);

        disposables = new CompositeDisposable();
        this.synchronizedAttackSettings = synchronizedAttackSettings;
        selectedUnits.clear();
        this.player = session.getPlayer();
        viewImprovementsEnabled = defaults.featureAttackViewImprovements;

        // Ids of 0 or less mean absent. The source then falls back to the session's habitat list
        // result.
        final PublicHabitat h = publicHabitatId > 0 ? session.getDatabase().getPublicHabitat(publicHabitatId) : null;
        final OwnedHabitat ownedHabitat = ownedHabitatId > 0 ? session.getPlayer().getHabitats2().findById(ownedHabitatId) : session.getHabitatList();
        final Transit attackTransit = transitId != null ? session.getDatabase().getTransit(transitId) : null;

        this.habitatModel = ownedHabitat;
        habitat = h;
        transit = attackTransit;
        startDate = session.getMaintenanceEnd();
        endDate = session.getLastLoginDate();
        transitCallback = params -> confirmAttack(callback, session, (AttackRequest.Params) params);

        final int id = h != null ? h.getId2() : -1;
        // The stored value is read only when the percentage is still 0.
        if (attackPercent == 0) {
            final String key = sessionModel.getPrefix() + "synchronized-attack-percent";
            attackPercent = unitSelector.getStoredInt(synchronizedAttackSettings, id, key);
        }
        initializeUnitChangeObservable();

        updateView();
    }

    /**
     * Nulling transitCallback makes refresh return early after the view is gone.
     */
    @Override
    public void onDestroyView() {
        DisposableUtils.dispose(disposables);

        cancelRecalculation();
        transitCallback = null;
        super.onDestroyView();
    }

    private BkDeviceDate getAttackDate() {
        return getArrivalDate(calculateTravelTime());
    }

    private void showAttackTime() {
        long attackTravelTime = calculateTravelTime();
        recalculate(attackTravelTime);
    }

    /**
     * Returns 0 when either habitat is missing. Otherwise the duration comes from offenseUnits and
     * the current selectedUnits modifiers.
     */
    private long calculateTravelTime() {
        long attackTravelTime = 0;
        if (habitatModel != null && habitat != null) {
            attackTravelTime = BuildTimeUtils.calculateGroupDuration(offenseUnits, habitatModel, habitat, selectedUnits, "OFFENSE");
        }
        return attackTravelTime;
    }

    private int[] createGlobalBuildingIds() {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(habitatModel, sessionModel, settings);
    }

    private int[] createHabitatUnitIds(int habitatId, int playerId) {
        return HeroSelections.getModifierIds(sessionModel, settings, habitatId, playerId);
    }

    private int[] createSubscriptionUnitIds() {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(habitatModel, sessionModel, settings);
    }

    private SparseIntArray getHabitatUnitsForSubscription() {
        return getHabitatUnits(habitatModel);
    }

    private CategorizedUnits createCategorizedUnits(SparseIntArray localUnits) {
        return Unit.categorizeUnits(settings, player, habitatModel, transit, localUnits, selectedUnits);
    }

    /**
     * The tick value is ignored, and each tick builds a fresh unit load.
     */
    private Maybe<CategorizedUnits> createUnitsForTimer(Long aLong) {
        return createUnitChangeObservable();
    }

    private CategorizedUnits removeUnavailable(CategorizedUnits categorizedUnits) {
        removeUnavailableUnits(categorizedUnits);
        return categorizedUnits;
    }

    /**
     * The -1 case lets the first result through after reset.
     */
    private boolean hasUnitsChanged(CategorizedUnits categorizedUnits) {
        return unitCount != categorizedUnits.getSelectedCount() || unitCount == -1;
    }

    /**
     * The error is also logged by the subscriber passed in startRecalculationTimer.
     */
    @SuppressWarnings("unused")
    private void onRecalculationError(Throwable throwable) {
        cancelRecalculation();
    }

    /**
     * Same computation as calculateTravelTime, exposed through the view interface.
     */
    @Override
    public long getTransitTimeSeconds() {
        long attackTravelTime = 0;
        if (habitatModel != null && habitat != null) {
            attackTravelTime = BuildTimeUtils.calculateGroupDuration(offenseUnits, habitatModel, habitat, selectedUnits, "OFFENSE");
        }
        return attackTravelTime;
    }

}
