/*
 * Loads modifiers and unit data off the main thread, computes the market's exchange rates and
 * drives ExchangeBuildingView. init must come first: it sets the session, habitat and resource,
 * creates the loader, starts loadData and registers for habitat changes. loadData zips six
 * background sources into computeModifiers, which rebuilds the shared modifier list and the units.
 * publishState then builds defaultAmounts and shows the dialog. User edits come back through
 * setAmounts and setTransportAmounts, and confirmExchange sends the trade and reloads on success.
 * The modifier list is rebuilt on a background thread while other calls read it, so those paths
 * lock on it.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import app.attack.CountryBenefitHelper;
import rxutil.DisposableUtils;
import org.greenrobot.eventbus.EventBus;
import app.errors.SchedulerProvider;
import events.HabitatChangedEvent;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.bk.util.game.UnitArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import exchange.gold.ExchangeApi;

import game.modifiers.HeroSelections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import timber.log.Timber;

import io.reactivex.disposables.CompositeDisposable;

class ExchangeResourcesPresenter implements ExchangeResourcesContract {
    private final ExchangeApi network;

    private final SchedulerProvider schedulers;

    /**
     * This list is rebuilt by computeModifiers on a background thread and read from other threads,
     * so the computation and its readers synchronize on it.
     */
    private final ModifierList modifiers = new ModifierList();

    private ExchangeBuildingView view;

    private Session session;

    private Player player;

    private OwnedHabitat habitat;

    /**
     * Units selected for the transport
     */
    private SparseIntArray amounts;

    /**
     * Exchange amounts calculated from the rates of the building
     */
    private SparseIntArray defaultAmounts;

    /**
     * Resource amounts selected for the exchange
     */
    private SparseIntArray selection;

    /**
     * The distance to the market.
     */
    private int marketDistance;

    private GameResource resource;

    private GameModel serverData;

    private CategorizedUnits units;

    /**
     * This stays false until init reaches its end, so habitat change events before that do not
     * reload.
     */
    private boolean initialized;

    /**
     * Set through onResult, this is what confirmExchange hands to the network calls.
     */
    private RxNetHandlerFactory networkContext;

    private CompositeDisposable loader;

    ExchangeResourcesPresenter(final SchedulerProvider main) {
        network = new ExchangeResourcesNetwork();
        schedulers = main;
    }

    /**
     * The zip result is discarded so the chain finishes as a plain Completable.
     */
    private static CompletableSource emptyResponse(final Boolean success) {
        return Completable.complete();
    }

    private Maybe fetchRequirements() {
        return Maybe.fromCallable(this::buildRequirements).subscribeOn(this.schedulers.background());
    }

    private Maybe fetchBuildingModifiers() {
        return Maybe.fromCallable(this::buildBuildingData).subscribeOn(this.schedulers.background());
    }

    private Maybe fetchUnitModifiers() {
        return Maybe.fromCallable(this::buildUnitData).subscribeOn(this.schedulers.background());
    }

    private void loadData() {
        // Building and subscription ids come from the player. Without a session, empty arrays are
        // used.
        final String[] worldIDs = session != null ? session.getPlayer().getPlayerBuildingArray() : new String[0];
        final String[] accountIDs = session != null ? session.getPlayer().getPlayerSubscriptionArray() : new String[0];
        // Zip waits for all six sources, and the lambda's arguments follow the source order. So
        // the hero ids come from fetchRequirements and the country ids from fetchUnitModifiers. If
        // any source completes empty, RxJava's zip completes without calling the lambda.
        final Completable dataComputation = Maybe.zip(
                fetchBuildingModifiers(),
                fetchRequirements(),
                fetchUnitModifiers(),
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(session, serverData, worldIDs,
                        schedulers),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(session, serverData, accountIDs, schedulers),
                loadExchangeAmounts(),
                (buildingIds, heroIds, countryIds, globalIds, subscriptionIds, cachedUnits) ->
                        computeModifiers((int[]) buildingIds, (int[]) heroIds, (int[]) countryIds, globalIds,
                                subscriptionIds, (CategorizedUnits) cachedUnits)
        )
                .subscribeOn(schedulers.background())
                .flatMapCompletable(success -> emptyResponse((Boolean) success));

        DisposableUtils.clear(loader);
        // Success and error are both delivered on the main scheduler, where publishState and
        // onLoadError touch the view.
        loader.add(
                dataComputation
                        .observeOn(schedulers.main())
                        .subscribe(this::publishState,
                                this::onLoadError)
        );
    }

    private MaybeSource buildUnits(final SparseIntArray exchangeAmounts) {
        // Without game data or a player, an empty CategorizedUnits is emitted so the zip still
        // receives a value.
        return serverData == null || player == null ? Maybe.fromCallable(CategorizedUnits::new)
                : Maybe.fromCallable(() -> buildUnitList(exchangeAmounts));
    }

    private void onLoadError(final Throwable throwable) {
        // Without a view the failure is only logged. Otherwise the view gets a command that cannot
        // be cancelled.
        if (view == null) {
            Timber.tag("ExchangeResourcesPresenter").e(throwable);
        } else {
            final ClientCommand errorResult = ClientCommand.Builder.builder()
                    .setMessage("Received incomplete data from the server. Please login again.")
                    .setActions(4, 1)
                    .setCancelable(false)
                    .build();
            final NetworkClientCommand command = new NetworkClientCommand(errorResult);
            view.onFailure(command);
        }
    }

    /**
     * This emits a unit list built from the habitat's unit amounts. computeModifiers replaces that
     * list whenever game data and a player exist.
     */
    private Maybe loadExchangeAmounts() {
        return Maybe.fromCallable(this::loadExchangeRates)
                .observeOn(schedulers.background())
                .flatMap(this::buildUnits);
    }

    @Override
    public void confirmExchange() {
        if (view == null) {
            return;
        }
        // amounts is set only once a units section reports a change, so confirming before any unit
        // choice shows the message too. An empty selection sums to 0 and also shows it.
        if (selection == null
                || amounts == null
                || UnitArrayUtils.sumValues(selection) <= 0) {
            this.view.showMessage("You have not select anything");
        } else {
            // The sound plays before the request is sent, whatever the response turns out to be.
            view.setResource(resource);
            // Conquest trades send only the selection. Normal trades also send the target resource
            // key and the transport units. Both kinds reload all data on success.
            if (isConquestMode()) {
                network.requestConquestExchange(networkContext,
                        habitat.getId2(),
                        selection,
                        () -> ExchangeResourcesPresenter.this.loadData());
            } else {
                network.requestExchange(networkContext,
                        habitat.getId2(),
                        resource.primaryKey,
                        selection,
                        amounts,
                        () -> ExchangeResourcesPresenter.this.loadData());
            }
        }
    }

    /**
     * Stores the selected resource amounts and updates the view
     */
    @Override
    public void setAmounts(final SparseIntArray totalAmounts) {
        this.selection = totalAmounts;
        if (this.view != null) {
            // The result reaches setItemCount, which shows it as the expected amount of the traded
            // resource.
            final int exchangeNumbers = UnitArrayUtils.sumQuotients(totalAmounts, defaultAmounts);
            view.setItemCount(exchangeNumbers);
            final int totalNumbers = UnitArrayUtils.sumValues(selection);
            // The selected total becomes the units section capacity and enables the confirm button
            // only when it is positive. For example, 200 and 300 give 500, and the button shows.
            view.setUpgradeCost(totalNumbers);
            view.setButtonsEnabled(totalNumbers > 0);
        }
    }

    /**
     * Stores the selected transport units and updates the capacity and the travel time
     */
    @Override
    public void setTransportAmounts(final SparseIntArray transportQuantities) {
        this.amounts = transportQuantities;
        if (this.view != null) {
            final int units;
            final long durationMillis;
            // Both values read the modifier list, which a reload may be rebuilding on a background
            // thread at the same moment.
            synchronized (modifiers) {
                units = UnitArrayUtils.sumUnitStat(transportQuantities, habitat, modifiers);
                durationMillis = BuildTimeUtils.calculateMaxDuration(amounts,
                        habitat, marketDistance, modifiers, "Market", "TRANSPORT");
            }
            // The summed stat caps every resource slider through the section position.
            view.setRequiredSpeedup(units);
            final BkDeviceDate deviceDate = BuildTimeUtils.toDeviceDate(durationMillis);
            // The day phase of the computed arrival time goes to the view as its progress field.
            final int phaseId = BuildTimeUtils.getDayPhase(session, deviceDate);
            view.setEndTime(durationMillis, phaseId);
        }
    }

    /**
     * Builds the default content shown on the view
     */
    SparseIntArray buildAmounts() {
        // The market building is found by the traded resource's key. Without one, the empty map is
        // scaled instead.
        final Building market = habitat.getBuildings().findMarketRateBuilding(resource.primaryKey);
        final SparseIntArray data = new SparseIntArray(0);
        final SparseIntArray marketOrConquestModifer;

        if (market != null) {
            // Conquest mode uses the building's conquest rate table. Otherwise it uses the
            // building's market rate entry for this resource.
            if (isConquestMode()) {
                marketOrConquestModifer = market.conquestPointsRateDictionary;
            } else {
                marketOrConquestModifer = market.marketRateDictionary.get(resource.primaryKey);
            }
        } else {
            marketOrConquestModifer = data;
        }
        synchronized (modifiers) {
            // The scaled map becomes defaultAmounts. Its keys are the resources shown as sliders,
            // and each value is that slider's step.
            return resource.scaleByModifiers(modifiers, marketOrConquestModifer);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops habitat events from reloading after the view is gone. The view is
        // nulled so pending callbacks only log or skip.
        unregisterBus();
        DisposableUtils.dispose(loader);
        view = null;
    }

    @Override
    public void init(final Session session,
                     final GameModel gameModel,
                     final int resourceId,
                     final int marketSlotCount) {
        // Any earlier load is disposed and a fresh loader is created before loadData adds to it,
        // so init can run again on every GameEvent.
        DisposableUtils.dispose(loader);
        loader = new CompositeDisposable();
        modifiers.clear();
        this.session = session;
        serverData = gameModel;
        // A disconnected session gets an empty Player.
        player = session.isConnected() ? session.getPlayer() : new Player();
        habitat = session.getHabitatList();
        resource = (GameResource) gameModel.resources.findById(resourceId);
        marketDistance = marketSlotCount;
        // The check comes after the fields are set, so an unknown id leaves them assigned but
        // starts no load and no bus registration.
        if (resource == null) {
            throw new DumbDeveloperException("No such resource to trade/exchange");
        }
        loadData();
        registerBus();
        // The flag is set last, so habitat events are honoured only once the first load has
        // started.
        initialized = true;
    }

    /**
     * Publish the data to the UI
     */
    public void publishState() {
        // defaultAmounts is rebuilt on every publish, even without a view, so setAmounts always
        // divides by the current rates.
        defaultAmounts = buildAmounts();

        if (this.view != null
                && units != null) {
            // Each publish starts with no units selected.
            view.showExchangeDialog(habitat, defaultAmounts, resource, units, new SparseIntArray());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull final HabitatChangedEvent gameFragment) {
        // The event is removed first so the sticky event is not delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(gameFragment);

        /*
         * Do not update before we received the data from the caller.
         */
        if (initialized) {
            loadData();
        }
    }

    void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private Boolean computeModifiers(final int[] buildingEffects,
                                     final int[] heroEffects,
                                     final int[] countryEffects,
                                     final int[] worldBuildingEffects,
                                     final int[] accountEffects,
                                     final CategorizedUnits cachedUnits) {
        // The id arrays are concatenated in this order: world buildings, buildings, account, hero,
        // country.
        final int[][] allConstants = new int[][]{
                worldBuildingEffects,
                buildingEffects,
                accountEffects,
                heroEffects,
                countryEffects
        };
        final int[] fullList = ArrayUtils.concatAll(allConstants);
        synchronized (modifiers) {
            modifiers.clear();
            for (final int effectId : fullList) {
                // Ids that the game model does not know are skipped.
                final Modifier effect = this.serverData != null
                        ? this.serverData.modifiers.findById(effectId) : null;
                if (effect != null) {
                    modifiers.addObject(effect);
                }
            }
            // The habitat's own modifiers are appended after the looked-up ones.
            this.modifiers.addAllObjects(HabitatUtils.copyModifiers(habitat));
            // Units are rebuilt here, after the list is complete, so their stats use the new
            // modifiers. The zipped units are kept only when game data or the player is missing.
            this.units = serverData == null || player == null ? cachedUnits
                    : buildUnitList(loadExchangeRates());
        }
        return Boolean.TRUE;
    }

    /**
     * This is true only when global silver is enabled and the traded resource's primary key is 6.
     */
    private boolean isConquestMode() {
        return GameSession2.getInstance().hasGlobalSilver() && resource != null
                && resource.primaryKey == 6;
    }

    private int[] buildUnitData() {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(habitat, session, serverData);
    }

    private int[] buildRequirements() {
        return HeroSelections.INSTANCE.getModifierIds(session, serverData, habitat.getId2(),
                player.getId());
    }

    private int[] buildBuildingData() {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(habitat,
                session, serverData);
    }

    private SparseIntArray loadExchangeRates() {
        // This returns unit amounts from the habitat's local unit groups, which categorizeUnits
        // receives.
        return habitat.getLocalUnitGroups().getFirstAmounts();
    }

    private CategorizedUnits buildUnitList(final SparseIntArray exchangeAmounts) {
        // The zip lambda calls this while already holding the lock. Java monitors are reentrant,
        // so that nested entry does not block.
        synchronized (modifiers) {
            return Unit.categorizeUnits(serverData, player,
                    null, null,
                    exchangeAmounts, modifiers);
        }
    }

    @Override
    public void onResult(final RxNetHandlerFactory networkContext) {
        this.networkContext = networkContext;
    }

    @Override
    public void attachObserver(final MvpView view) {
        // The view must be an ExchangeBuildingView, or the cast throws.
        setView((ExchangeBuildingView) view);
    }

    public void setView(final ExchangeBuildingView view) {
        this.view = view;
    }
}
