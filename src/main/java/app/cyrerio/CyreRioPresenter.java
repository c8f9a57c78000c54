/*
 * Holds the state of a transport being prepared, loads the bonuses that affect it and sends it.
 * initialize stores the sender and target habitats and starts loadData, which gathers five sets of
 * modifier ids in parallel, rebuilds the modifier list, categorizes the sender's units with those
 * modifiers, then asks the view to rebuild its sections. The shared modifier list feeds duration,
 * capacity and unit categorization, so those results include bonuses only once loading has
 * finished. Selection setters called by the view update capacity and duration; refresh builds the
 * transit request from the current selections and sends it through the inherited request helper.
 */
package app.cyrerio;

import app.dranonix.DranoNixHelper;

import android.util.SparseIntArray;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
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
import com.dorrefen.bk.util.game.UnitArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import app.attack.CountryBenefitHelper;

import dialog.DialogArgs;

import io.reactivex.disposables.CompositeDisposable;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import game.modifiers.HeroSelections;

import java.util.Collections;
import java.util.List;

import app.log.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import rxutil.DisposableUtils;

import app.errors.SchedulerProvider;

import app.combat.TransitPresenter;
import app.combat.TransitView;

import app.transit.TransitRequest;

public class CyreRioPresenter extends TransitPresenter implements CyreRioPresenterContract {
    private final SchedulerProvider schedulers;
    /**
     * Replaced rather than mutated by the setters and resetSelections; refresh puts it into the
     * request and the duration and capacity are computed from it.
     */
    SparseIntArray unitSelection;
    /**
     * Final and refilled in place by applyUnitsAndModifiers, so duration, capacity and unit
     * categorization all read the same instance.
     */
    private final ModifierList modifiers = new ModifierList();
    private Player2 player;
    SparseIntArray resourceSelection;
    private CompositeDisposable subscriptions;
    /**
     * Null until loading finishes; refreshSections draws nothing while it is null.
     */
    private CategorizedUnits units;

    CyreRioPresenter(SchedulerProvider schedulers) {
        this.resourceSelection = new SparseIntArray();
        this.unitSelection = new SparseIntArray();
        this.schedulers = schedulers;
    }

    @Override
    public void initialize(GameSession sessionModel,
            GameModel model,
            DefaultValues defaultValues,
            OwnedHabitat senderHabitat,
            PublicHabitat targetHabitat,
            ResultCallback transitCallback) {
        // setup receives the session and default values before loadData reads the inherited
        // sessionModel and settings fields, and the habitats are stored before the loaders read
        // their ids.
        super.setup(sessionModel, defaultValues, model);
        resetSelections();
        // The container from an earlier initialize is handed to DisposableUtils.dispose before a
        // fresh one replaces it.
        DisposableUtils.dispose(this.subscriptions);
        this.subscriptions = new CompositeDisposable();
        this.modifiers.clear();
        this.player = sessionModel.getPlayer();
        this.habitatModel = senderHabitat;
        this.habitat = targetHabitat;
        this.startDate = sessionModel.getMaintenanceEnd();
        this.endDate = sessionModel.getLastLoginDate();
        this.transitCallback = transitCallback;
        loadData();
    }

    /**
     * Fresh empty maps replace the old ones rather than clearing them.
     */
    private void resetSelections() {
        this.resourceSelection = new SparseIntArray();
        this.unitSelection = new SparseIntArray();
    }

    public void setUnitsSelectionState(SparseIntArray unitSelection) {
        this.unitSelection = unitSelection;
        // An empty unit selection also drops the inherited pendingDate.
        if (unitSelection.size() == 0) {
            this.pendingDate = null;
        }
    }

    @Override
    public void setResourceSelection(SparseIntArray resourceSelection) {
        this.resourceSelection = resourceSelection;
        // Passes the resource amounts to the view's setUnitsAmounts, which sums them into the
        // units section capacity, and shows progress only while the map has an entry. Example: {1:
        // 200, 2: 100} gives a capacity of 300 and visible progress; an empty map hides it.
        TransitView transitView = this.view;
        if (transitView != null) {
            ((CyreRioView) transitView).setUnitsAmounts(resourceSelection);
            ((CyreRioView) this.view).setProgressVisible(this.resourceSelection.size() > 0);
        }
    }

    @Override
    public void setUnitsSelection(SparseIntArray unitSelection) {
        // The new selection is stored first because both the capacity and the duration are
        // computed from unitSelection.
        setUnitsSelectionState(unitSelection);
        updateCapacityFromResources();
        refreshDuration();
    }

    @Override
    public long getTransitTimeSeconds() {
        // Refreshes the inherited currentTime only when sender, target and player are all known;
        // otherwise the value currentTime already held is returned unchanged.
        if (!(this.habitatModel == null || this.habitat == null || this.player == null)) {
            this.currentTime = BuildTimeUtils.calculateGroupDuration(this.unitSelection,
                    this.habitatModel,
                    this.habitat,
                    this.modifiers,
                    "TRANSPORT");
        }
        return this.currentTime;
    }

    private void updateCapacityFromResources() {
        // Capacity is a unit stat summed over the selected units with the loaded modifiers
        // applied, then sent to the view's updateCapacity.
        if (this.view != null && this.habitatModel != null) {
            ((CyreRioView) this.view).updateCapacity(UnitArrayUtils.sumUnitStat(this.unitSelection,
                    this.habitatModel,
                    this.modifiers));
        }
    }

    private void refreshDuration() {
        // recalculate receives the current transport duration, which is 0 when either habitat is
        // missing.
        recalculate(computeTransportDuration());
    }

    private boolean isOwnHabitat() {
        // True only when the target is among the player's own habitats; this decides whether two
        // extra resource entries are copied and whether own resources are returned.
        return this.player != null && this.habitat != null && this.player.getHabitats().containsHabitat(this.habitat);
    }

    @Override
    public void onDestroyView() {
        // The callback is dropped before the base teardown, so a later refresh, which requires it,
        // sends nothing.
        this.transitCallback = null;
        super.onDestroyView();
        DisposableUtils.dispose(this.subscriptions);
    }

    private void loadData() {
        List globalBenefits;
        String[] globalBuildingModifiers;
        // Without a session the alliance modifiers, building names and subscription names fall
        // back to an empty list or empty arrays, so the chain still runs.
        if (this.sessionModel != null) {
            globalBenefits = this.sessionModel.getDatabase().getAllianceModifiers();
        } else {
            globalBenefits = Collections.emptyList();
        }
        List<Modifier> modifiers2 = DranoNixHelper.createModifiers(this.settings != null ? this.settings.allianceBuffs : null,
                globalBenefits);
        if (this.sessionModel != null) {
            globalBuildingModifiers = this.sessionModel.getPlayer().getPlayerBuildingArray();
        } else {
            globalBuildingModifiers = new String[0];
        }
        String[] subscriptionsStrings = this.sessionModel != null ? this.sessionModel.getPlayer().getPlayerSubscriptionArray() : new String[0];
        // All sources must succeed; a single error skips refreshSections and goes to
        // handleError.
        Completable ob = Single.zip(loadRegionBuildingIds(),
                loadHeroSelections(),
                loadCountryBenefitIds(),
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(this.sessionModel,
                        this.settings,
                        globalBuildingModifiers,
                        this.schedulers).toSingle(new int[0]),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(this.sessionModel,
                        this.settings,
                        subscriptionsStrings,
                        this.schedulers).toSingle(new int[0]),
                (regionBuildingIds,
                        heroSelectionIds,
                        countryBenefitIds,
                        globalBuildingModifierIds,
                        subscriptionModifierIds) -> {
                    // The combiner keeps the order region, hero, country, global building,
                    // subscription, which the indices 0 to 4 below rely on; the two Maybe sources
                    // were turned into Singles with an empty array default, so an empty Maybe
                    // contributes no ids instead of failing the zip.
                    return new int[][]{(int[]) regionBuildingIds,
                            (int[]) heroSelectionIds,
                            (int[]) countryBenefitIds,
                            globalBuildingModifierIds,
                            subscriptionModifierIds};
                })
                .subscribeOn(this.schedulers.io())
                .observeOn(this.schedulers.ui())
                .map(ids -> {
                    int[][] idArrays = (int[][]) ids;
                    // Runs on the ui scheduler after observeOn and must finish before
                    // loadUnitAmounts, since unit categorization reads the modifier list rebuilt
                    // here.
                    return applyUnitsAndModifiers(modifiers2,
                            null,
                            idArrays[0],
                            idArrays[1],
                            idArrays[2],
                            idArrays[3],
                            idArrays[4]);
                })
                .flatMap(applied -> loadUnitAmounts())
                .map(categorized -> {
                    // loadUnits moved the work to the io scheduler, so this assignment runs there;
                    // the observeOn below brings completion back to the ui scheduler for
                    // refreshSections.
                    this.units = (CategorizedUnits) categorized;
                    return Boolean.TRUE;
                })
                .flatMapCompletable(result -> {
                    return toCompletable((Boolean) result);
                });
        DisposableUtils.clear(this.subscriptions);
        this.subscriptions.add(ob.observeOn(this.schedulers.ui())
                .subscribe(() -> refreshSections(), error -> handleError(error)));
    }

    private void refreshSections() {
        // Needs the view, both habitats and loaded units, otherwise does nothing. The view's
        // sections are cleared first so a repeated load replaces them instead of appending.
        if (this.view != null && this.habitat != null && this.habitatModel != null && this.units != null) {
            DialogArgs dialogArgs = getTransitInfo();
            HabitatResourceMap resources = copyResourceMap(this.habitatModel.getResources(), isOwnHabitat());
            HabitatResourceMap ownResources = getOwnResources();
            ((CyreRioView) this.view).clearSections();
            ((CyreRioView) this.view).addTargetSection(this.habitat, dialogArgs, ownResources);
            // With dialog args present only the target section is shown
            if (dialogArgs == null) {
                ((CyreRioView) this.view).addUnitsSections(this.units, this.unitSelection);
                ((CyreRioView) this.view).addResourceSection(resources, this.resourceSelection);
                ((CyreRioView) this.view).addExpectedAmountSection(ownResources);
                ((CyreRioView) this.view).addTransportTimeSection();
            }
            ((CyreRioView) this.view).showSections();
        }
    }

    /**
     * The ids are read on the calling thread when the Single is built, with -1 for a missing
     * habitat or player; only the lookup runs on the io scheduler.
     */
    private Single loadHeroSelections() {
        int playerId;
        int habitatModelId = this.habitatModel != null ? this.habitatModel.getId2() : -1;
        if (this.player != null) {
            playerId = this.player.getId();
        } else {
            playerId = -1;
        }
        return Single.fromCallable(() -> {
            return getHeroSelectionIds(habitatModelId, playerId);
        }).subscribeOn(this.schedulers.io());
    }

    private Single loadCountryBenefitIds() {
        // fromCallable defers the lookup until subscription, so it runs on the io scheduler rather
        // than while the chain is assembled.
        return Single.fromCallable(() -> {
            return getCountryBenefitIds();
        }).subscribeOn(this.schedulers.io());
    }

    private Single loadRegionBuildingIds() {
        // Deferred the same way as the other loaders so the lookup runs on the io scheduler.
        return Single.fromCallable(() -> {
            return getRegionBuildingIds();
        }).subscribeOn(this.schedulers.io());
    }

    /**
     * Rebuilds the shared modifier list in place: ids from all five sources are joined in the
     * order global building, region, subscription, hero, country, each is resolved against the
     * settings' modifier table, ids with no match are skipped (all of them when settings is null),
     * and the alliance buffs are appended last. It also stores the units it is given, which
     * loadData passes as null, so units stays null until categorization finishes. The result is
     * always TRUE.
     */
    private Boolean applyUnitsAndModifiers(List<Modifier> globalAllianceBuffs,
            CategorizedUnits categorizedUnits,
            int[] regionIds,
            int[] heroSelectionIds,
            int[] countryBenefits,
            int[] globalBuildingModifierIds,
            int[] subscriptionModifierIds) {
        int[] elements = ArrayUtils.concatAll(new int[][]{globalBuildingModifierIds,
                regionIds,
                subscriptionModifierIds,
                heroSelectionIds,
                countryBenefits});
        this.modifiers.clear();
        for (int modifierId : elements) {
            Modifier modifier;
            if (this.settings != null) {
                modifier = this.settings.modifiers.findById(modifierId);
            } else {
                modifier = null;
            }
            if (modifier != null) {
                this.modifiers.addObject(modifier);
            }
        }
        this.modifiers.addAllObjects(globalAllianceBuffs);
        this.units = categorizedUnits;
        return Boolean.TRUE;
    }

    /**
     * Ignores its argument and always completes; it only turns the end of the chain into a
     * Completable.
     */
    private static CompletableSource toCompletable(Boolean result) {
        return Completable.complete();
    }

    /**
     * Errors go to the view while one is attached; with no view they are only logged.
     */
    private void handleError(Throwable error) {
        TransitView transitView = this.view;
        if (transitView != null) {
            ((CyreRioView) transitView).onError(error);
        } else {
            Logger.tag("CyreRioPresenter").e(error);
        }
    }

    /**
     * Returns the resources of the player's owned habitat with the target's id; null when the
     * target is not owned or the lookup finds nothing, which makes addExpectedAmountSection skip
     * its section.
     */
    private HabitatResourceMap getOwnResources() {
        OwnedHabitat ownHabitat;
        if (!(this.player == null || this.habitat == null || !isOwnHabitat() || (ownHabitat = this.player.getHabitats2().findById(this.habitat.getId2())) == null)) {
            return ownHabitat.getResources();
        }
        return null;
    }

    /**
     * Single.just evaluates unitAmountsOf as soon as this method is called, which in loadData is
     * inside flatMap on the ui scheduler; only categorization moves to the io scheduler.
     */
    private Single loadUnitAmounts() {
        return Single.just(unitAmountsOf(this.habitatModel))
                .observeOn(this.schedulers.io())
                .flatMap(array -> {
                    return loadUnits(array);
                });
    }

    private SingleSource loadUnits(SparseIntArray unitAmounts) {
        // With settings, player or sender missing it yields an empty CategorizedUnits instead of
        // an error.
        if (this.settings == null || this.player == null || this.habitatModel == null) {
            return Single.fromCallable(() -> new CategorizedUnits());
        }
        return Single.fromCallable(() -> createUnits(unitAmounts));
    }

    /**
     * Categorizes with the current modifier list, which is why loadData rebuilds the modifiers
     * first.
     */
    private CategorizedUnits createUnits(SparseIntArray unitAmounts) {
        return Unit.categorizeUnits(this.settings,
                this.player,
                this.habitatModel,
                null,
                unitAmounts,
                this.modifiers);
    }

    /**
     * Uses only the first local unit group; a null habitat or a null first group yields an empty
     * map.
     */
    private SparseIntArray unitAmountsOf(OwnedHabitat habitat) {
        HabitatUnitGroup localHabitatGroup = null;
        if (habitat != null) {
            localHabitatGroup = habitat.getLocalUnitGroups().getFirst();
        }
        return localHabitatGroup != null ? localHabitatGroup.getUnitAmounts() : new SparseIntArray();
    }

    /**
     * Copies resource ids 1, 2 and 3, plus 6 and 5 when shouldCopyResearch is true; the
     * constructor argument matches the entry count, 5 or 3. Example: for a target that is not the
     * player's own, the result holds only ids 1 to 3.
     */
    private HabitatResourceMap copyResourceMap(HabitatResourceMap source, boolean shouldCopyResearch) {
        HabitatResourceMap result = new HabitatResourceMap(shouldCopyResearch ? 5 : 3);
        result.setResource(1, source.getResource(1));
        result.setResource(2, source.getResource(2));
        result.setResource(3, source.getResource(3));
        if (shouldCopyResearch) {
            result.setResource(6, source.getResource(6));
            result.setResource(5, source.getResource(5));
        }
        return result;
    }

    @Override
    public void refresh() {
        // Sends only when the handler factory, both habitats and the callback are present. The
        // request carries the current unit and resource selections and an arrival date from the
        // transport duration; the sound plays right after sendTransit is called, not when its
        // result arrives.
        if (this.handlerFactory != null && this.habitatModel != null && this.habitat != null && this.transitCallback != null) {
            TransitRequest.Params data = TransitRequest.Builder.create(this.habitatModel.getId2(),
                    this.habitat.getId2(),
                    true)
                    .units(this.unitSelection)
                    .resources(this.resourceSelection)
                    .arrivalDate(getDepartureDate())
                    .build();
            this.requests.sendTransit(this.handlerFactory, Transit.Type.TRANSPORT.id, data, this.transitCallback);
            SoundManager.playCyreRio();
        }
    }

    private BkDeviceDate getDepartureDate() {
        // Its value is whatever getArrivalDate returns for the current transport duration, and
        // becomes the request's arrivalDate.
        return getArrivalDate(computeTransportDuration());
    }

    private long computeTransportDuration() {
        // Returns 0 without either habitat; unlike getTransitTimeSeconds it does not require the
        // player and never writes currentTime.
        if (this.habitatModel == null || this.habitat == null) {
            return 0;
        }
        return BuildTimeUtils.calculateGroupDuration(this.unitSelection,
                this.habitatModel,
                this.habitat,
                this.modifiers,
                "TRANSPORT");
    }

    private int[] getCountryBenefitIds() {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(this.habitatModel, this.sessionModel, this.settings);
    }

    /**
     * Takes the ids captured by loadHeroSelections rather than reading the fields again on the io
     * scheduler.
     */
    private int[] getHeroSelectionIds(int habitatId, int playerId) {
        return HeroSelections.getModifierIds(this.sessionModel, this.settings, habitatId, playerId);
    }

    private int[] getRegionBuildingIds() {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(this.habitatModel, this.sessionModel, this.settings);
    }
}
