/*
 * Drives the castle screen. showBuildingQueue captures the session, habitat, player and modifier
 * table, builds the premium-action and architect presenters, and starts a background load that
 * merges modifier ids from five sources into modifierSet. When that load completes, and after most
 * user actions, dismissDialog rebuilds the whole view from the habitat's queue and buildings
 * grouped by category. User actions (finishing the queue, speeding up an order, upgrading a
 * building, the two architect offers) wrap request lambdas into action objects handed to those
 * presenters, whose success callbacks play a sound and rebuild the view. Network calls use
 * requestContext, which only onResult supplies; onDestroyView drops the view and presenters.
 */
package com.dorrefen.bk.ui.game.castle;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.BuildingGroups;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.SkillList;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.ui.game.castle.speedupfactories.BuildingSpeedUpFactory;
import com.dorrefen.bk.ui.game.castle.speedupfactories.SpeedupCallback;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.regionmap.exception.EmptyCachedMapException;

import app.presenter.dialog.ArchitectFactory;
import app.presenter.dialog.ArchitectPresenter;
import app.attack.CountryBenefitHelper;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.upgrade.CastleUpgradeAction;
import app.upgrade.FinishRequester;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import game.modifiers.HeroSelections;
import app.errors.SchedulerProvider;
import app.support.GameSession;
import app.support.StringIds;
import app.net.parse.RxNetHandlerFactory;
import app.city.UpgradeBuildingAction;

import rxutil.DisposableUtils;

import mvp.DialogView;
import mvp.MvpView;

import org.greenrobot.eventbus.EventBus;

import events.SoundEvent;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;

class CastlePresenter implements CastleView {
    /**
     * Default sender; sendRequest routes every batch and speed-up request through it.
     */
    private final NetworkRequestListener requestSender = new RxRequestHelper();
    /**
     * Carries the two architect-offer requests; see sendUpgradeRequest and sendDemolishRequest.
     */
    private final CastleRequestHandler taskRunner = new CastleRequestHandler();
    private final BuildingListCategorizedFactory buildingListFactory = new BuildingListCategorizedFactory();
    /**
     * Supplies the background scheduler for the loads and the main scheduler on which their
     * results reach the view.
     */
    private final SchedulerProvider scheduler;

    private OwnedHabitat habitat;
    private Player2 player;
    private DefaultValues defaults;
    private Session gameState;

    private CompositeDisposable subscriptions;
    private GameSession environment;
    private GameModel modifierTable;
    private ArchitectPresenter speedUpPresenter;
    private CastlePremiumActions buildingPresenter;
    /**
     * Starts empty, so a rebuild that runs before the first modifier load finishes renders with no
     * modifiers; collectModifiers replaces the whole list rather than adding to it.
     */
    private ModifierList modifierSet = new ModifierList();
    /**
     * Passed unchanged to the list factory on every rebuild; only setLoading changes it.
     */
    private boolean listVisible = true;
    private CastleFragmentView view;
    /**
     * Set only by onResult; until then both architect requests are skipped, while sendRequest
     * forwards whatever value this holds.
     */
    private RxNetHandlerFactory requestContext;

    CastlePresenter(SchedulerProvider scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Two-way grouping, used when the improved list is off: only an area of exactly "REGION" gets
     * its own group, and everything else, production included, is "core".
     */
    private static String getBasicBuildingCategory(Building building) {
        if ("REGION".equals(building.area)) {
            return "REGION";
        }
        return "core";
    }

    /**
     * Three-way grouping. The area check runs first, so a building with area "REGION" and category
     * "production" lands in "REGION". The category match ignores case, so "Production" also
     * counts; the area match is case-sensitive.
     */
    private static String getBuildingCategory(Building building) {
        if ("REGION".equals(building.area)) {
            return "REGION";
        }
        if ("production".equalsIgnoreCase(building.category)) {
            return "production";
        }
        return "core";
    }

    /**
     * Ignores the flag from collectModifiers and completes, so the zipped load becomes a
     * Completable.
     */
    private static CompletableSource emptyResult(Boolean success) {
        return Completable.complete();
    }

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        requestContext = factory;
    }

    public void setView(CastleFragmentView view) {
        this.view = view;
    }

    @Override
    public void attachObserver(MvpView observer) {
        this.setView((CastleFragmentView) observer);
    }

    /**
     * Success path of finishing the queue: sound, full rebuild, then a refresh of the order keys
     * captured when the action started, if the response qualifies.
     */
    private void onBuildingActionDone(String[] habitats, String response) {
        SoundManager.playBuyGold();
        dismissDialog();
        notifyFinishedBuildings(habitats, response);
    }

    /**
     * Completion of the first architect offer; like onCancelDone it switches the view to tab S1
     * before rebuilding, and skips the tab change if the view is gone.
     */
    private void onSpeedUpDone() {
        SoundManager.playBuyGold();
        if (this.view != null) {
            this.view.selectTab(StringIds.S1);
        }
        dismissDialog();
    }

    private void onCancelDone() {
        SoundManager.playBuyGold();
        if (this.view != null) {
            this.view.selectTab(StringIds.S1);
        }
        dismissDialog();
    }

    /**
     * Speed-up success for a single order; only that order's key is passed on for refresh.
     */
    private void onHabitatAction(UpgradableBuildingOrder order, String response) {
        SoundManager.playBuyGold();
        dismissDialog();
        notifyFinishedBuildings(new String[]{order.getKey()}, response);
    }

    /**
     * The caller's action runs before the rebuild. A false result posts a SoundEvent carrying the
     * building's build action id instead of playing the purchase sound.
     */
    private void onBuildingConfirmed(Action onConfirm, Building building, Boolean confirmed) {
        onConfirm.call();
        dismissDialog();
        if (confirmed) {
            SoundManager.playBuyGold();
        } else {
            postBuildingMessage(building);
        }
    }

    private void showError(Throwable error) {
        DialogView dialog = this.view;
        if (dialog != null) {
            dialog.onFailure(error);
        }
    }

    private void postBuildingMessage(Building building) {
        EventBus.getDefault().post(new SoundEvent(1, null, building.getBuildActionId()));
    }

    /**
     * Refreshes only when the response contains "finish" as a substring; for example "finished"
     * matches while "done" does not. Nothing happens while gameState is unset.
     */
    private void notifyFinishedBuildings(String[] habitats, String response) {
        if (this.gameState != null && response.contains("finish")) {
            this.gameState.getDatabase().refreshItems(habitats);
        }
    }

    private int[] fetchBuildingIds() {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(this.habitat, this.gameState, this.modifierTable);
    }

    /**
     * Without a habitat this yields a SkillList built with 0. With one, it reads the active hero
     * skills for that habitat and the player, so player must be set whenever habitat is.
     */
    private SkillList fetchHabitatState() {
        return habitat != null
            ? HeroSelections.INSTANCE.getActiveHeroSkills(gameState, modifierTable, habitat.getId2(), player.getId())
            : new SkillList(0);
    }

    private int[] fetchAllianceIds() {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(this.habitat, this.gameState, this.modifierTable);
    }

    /**
     * Both architect requests do nothing until onResult has supplied a factory and
     * showBuildingQueue a habitat; neither callback fires in that case.
     */
    private void sendUpgradeRequest(int habitatId, ResultCallback onSuccess, ResultCallback onError) {
        if (requestContext != null && this.habitat != null) {
            this.taskRunner.fetchHabitatInfo(requestContext, habitat, habitatId, onSuccess, onError);
        }
    }

    private void sendDemolishRequest(int habitatId, ResultCallback onSuccess, ResultCallback onError) {
        if (requestContext != null && habitat != null) {
            this.taskRunner.fetchHabitatRequest(this.requestContext, this.habitat, habitatId, onSuccess, onError);
        }
    }

    /**
     * The upgrade and finish paths share sendRequest with the fixed request type "batch";
     * speed-ups pass their own type.
     */
    private void sendBatchRequest(int habitatId, String action, ResultCallback onSuccess, ResultCallback onError) {
        this.sendRequest(habitatId, action, "batch", onSuccess, onError);
    }

    private void sendRequest(
        int habitatId,
        String action,
        String requestType,
        ResultCallback onSuccess,
        ResultCallback onError
    ) {
        NetworkAction request = NetworkApi.batchHabitatBuildingUpgrade(habitatId, action, requestType);
        requestSender.onNetworkRequest(requestContext, request, onSuccess, onError);
    }

    private void updateResources() {
        Session session = gameState;
        if (session != null && view != null) {
            // No progress value is set: the model holds no resource state/amount value for it.
        }
    }

    /**
     * This and the next two lookups each run on the background scheduler and are joined in
     * subscribeBuildingData.
     */
    private Maybe<int[]> observeBuildingIds() {
        return Maybe
            .fromCallable(this::fetchBuildingIds)
            .subscribeOn(scheduler.background());
    }

    private Maybe<SkillList> observeHabitatState() {
        return Maybe
            .fromCallable(this::fetchHabitatState)
            .subscribeOn(scheduler.background());
    }

    private Maybe<int[]> observeAllianceIds() {
        return Maybe
            .fromCallable(this::fetchAllianceIds)
            .subscribeOn(scheduler.background());
    }

    /**
     * Collects each queued order's key in queue order; a missing habitat or queue gives an empty
     * array. Every queue entry is cast to UpgradableBuildingOrder.
     */
    private String[] getHabitatNames() {
        MissionListBase buildings = habitat != null ? habitat.getBuildingQueue() : null;
        String[] names = new String[buildings != null ? buildings.size() : 0];

        if (buildings != null) {
            for (int index = 0; index < buildings.size(); index++) {
                names[index] = ((UpgradableBuildingOrder) buildings.get(index)).getKey();
            }
        }

        return names;
    }

    /**
     * Perk arrays fall back to empty arrays without a session. collectModifiers runs only if all
     * five sources emit. If one completes empty, the zip completes without calling it, so
     * modifierSet keeps its old contents, but completion still triggers a rebuild.
     */
    private void subscribeBuildingData() {
        String[] buildingPerks = gameState != null ? gameState.getPlayer().getPlayerBuildingArray() : new String[0];
        String[] playerPerks = gameState != null ? gameState.getPlayer().getPlayerSubscriptionArray() : new String[0];

        Completable subscription = Maybe.zip(
            this.observeAllianceIds(),
            this.observeHabitatState(),
            this.observeBuildingIds(),
            GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(gameState, modifierTable, buildingPerks, scheduler),
            SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(gameState, modifierTable, playerPerks, scheduler),
            this::collectModifiers
        )
            .subscribeOn(scheduler.background())
            .flatMapCompletable(CastlePresenter::emptyResult);

        // A load added to a disposed CompositeDisposable would be disposed at once. That is why
        // showBuildingQueue creates a fresh one before calling this.
        DisposableUtils.clear(this.subscriptions);
        this.subscriptions.add(
            subscription
                .observeOn(scheduler.main())
                .subscribe(
                    this::dismissDialog,
                    this::handleLoadError
                )
        );
    }

    /**
     * Both presenters are replaced together, and only when player and view exist; otherwise
     * earlier instances stay. They take the habitat list from the session, not from the habitat
     * field.
     */
    private void createPresenters() {
        OwnedHabitat payload = gameState != null ? gameState.getHabitatList() : null;

        if (player != null && this.view != null) {
            buildingPresenter = new CastlePremiumActions(
                this.defaults,
                payload,
                player,
                this.view.getCastleListener()
            );

            speedUpPresenter = new ArchitectPresenter(
                this.defaults,
                payload,
                player,
                this.view.getArchitectListener()
            );
        }
    }

    /**
     * An EmptyCachedMapException is replaced by a non-localized client command asking the user to
     * log in again; every other error reaches the view unchanged.
     */
    private void handleLoadError(Throwable throwable) {
        DialogView dialog = this.view;
        if (dialog != null) {
            if (throwable instanceof EmptyCachedMapException) {
                ClientCommand command = ClientCommand.Builder.builder()
                    .setMessage("Received incomplete data from the server. Please login again.")
                    .setActions(4, 1)
                    .setLocalized(false)
                    .build();
                NetworkClientCommand commandError = new NetworkClientCommand(command);
                this.view.onFailure(commandError);
            } else {
                dialog.onFailure(throwable);
            }
        }
    }

    /**
     * The five id arrays are merged by concatAll and then resolved one id at a time. An id the
     * modifier table does not know is dropped, and every id is dropped when modifierTable is null.
     * The result is always true.
     */
    private Boolean collectModifiers(int[] allianceIds, SkillList skills, int[] buildingIds, int[] globalIds, int[] subscriptionIds) {
        SkillList.HeroPerks perks = skills.getPerks();
        int[] filteredHeroIds = perks.getModifierIds();
        int[] modifierIds = ArrayUtils.concatAll(globalIds, allianceIds, subscriptionIds, filteredHeroIds, buildingIds);
        ModifierList list = new ModifierList();

        for (int modifierId : modifierIds) {
            Modifier modifier = modifierTable != null ? modifierTable.modifiers.findById(modifierId) : null;

            if (modifier != null) {
                list.add(modifier);
            }
        }

        this.modifierSet = list;
        return true;
    }

    /**
     * The queue keys are captured now and reused by the success callback. The refresh therefore
     * covers the orders queued when the action began.
     */
    @Override
    public void refreshBuildings() {
        if (view != null && habitat != null && buildingPresenter != null) {
            String[] habitatNames = getHabitatNames();
            CastleFragmentView currentView = this.view;

            FinishRequester requester = (habitatId, action, onSuccess, onError) ->
                sendBatchRequest(habitatId, action, onSuccess, onError);

            CastleUpgradeAction upgradeAction = new CastleUpgradeAction(
                requester,
                habitatNames,
                currentView.getCastleListener(),
                (response) -> onBuildingActionDone(habitatNames, (String) response),
                (cause) -> currentView.onFailure((Throwable) cause)
            );

            buildingPresenter.finishBuilding(upgradeAction);
        }
    }

    @Override
    public void showHabitat(UpgradableBuildingOrder order) {
        if (buildingPresenter != null && view != null) {
            CastleFragmentView currentView = this.view;

            SpeedupCallback speedupCallback = (habitatId, action, endpoint, success, error) ->
                sendRequest(habitatId, action, endpoint, success, error);

            BuildingSpeedUpFactory habitat = new BuildingSpeedUpFactory(
                speedupCallback,
                this.defaults,
                this.habitat,
                player,
                currentView.getCastleListener(),
                order,
                (response) -> onHabitatAction(order, (String) response),
                (cause) -> currentView.onFailure((Throwable) cause)
            );

            buildingPresenter.speedUp(habitat);
        }
    }

    /**
     * The tapped building is re-resolved against the habitat's queue. If that gives null, nothing
     * is shown and callback never runs.
     */
    @Override
    public void showBuildingDetails(Building building, Action callback, boolean animate) {
        Building updatedBuilding = habitat != null
            ? building.findBuildingFor(habitat.getBuildingQueue())
            : null;

        if (updatedBuilding != null && view != null) {
            UpgradeBuildingAction upgradeAction = new UpgradeBuildingAction(
                (index, action, onSuccess, onError) -> sendBatchRequest(index, action, onSuccess, onError),
                updatedBuilding,
                view.getCastleListener(),
                this.getHabitatNames(),
                (confirmed) -> onBuildingConfirmed(callback, updatedBuilding, (Boolean) confirmed),
                (cause) -> showError((Throwable) cause)
            );

            if (buildingPresenter != null) {
                buildingPresenter.startUpgrade(upgradeAction);
            }
        }
    }

    /**
     * Second architect offer: requests go through sendDemolishRequest and completion through
     * onCancelDone. It needs defaults as well as the presenter, view and habitat.
     */
    @Override
    public void clearSelection() {
        if (speedUpPresenter != null && view != null && habitat != null && defaults != null) {
            CastleFragmentView currentView = this.view;

            ArchitectFactory factory = new ArchitectFactory(
                (habitatId, onSuccess, onError) -> sendDemolishRequest(habitatId, onSuccess, onError),
                defaults,
                habitat,
                player,
                currentView.getArchitectListener(),
                this::onCancelDone,
                (cause) -> currentView.onFailure((Throwable) cause)
            );

            speedUpPresenter.requestSecondOffer(factory);
        }
    }

    /**
     * First architect offer: requests go through sendUpgradeRequest and completion through
     * onSpeedUpDone, under the same guards as clearSelection.
     */
    @Override
    public void reloadData() {
        if (speedUpPresenter != null && view != null && habitat != null && defaults != null) {
            CastleFragmentView currentView = this.view;

            ArchitectFactory factory = new ArchitectFactory(
                (habitatId, onSuccess, onError) -> sendUpgradeRequest(habitatId, onSuccess, onError),
                defaults,
                habitat,
                player,
                currentView.getArchitectListener(),
                this::onSpeedUpDone,
                (cause) -> currentView.onFailure((Throwable) cause)
            );

            this.speedUpPresenter.requestFirstOffer(factory);
        }
    }

    /**
     * Stores the flag, then rebuilds at once so the list reflects it.
     */
    @Override
    public void setLoading(boolean matchOrders) {
        this.listVisible = matchOrders;
        dismissDialog();
    }

    /**
     * Rebuilds the entire castle view from current state. It returns without effect until
     * showBuildingQueue and attachObserver have both run.
     */
    @Override
    public void dismissDialog() {
        if (view == null || habitat == null || environment == null) {
            return;
        }

        BuildingList orders = habitat.getBuildingQueue();
        // The account's expiring flag is handed to the view and the list factory as the
        // foreign-castle mode.
        boolean viewForeignCastle = environment.accountManager.getAccount().isExpiring();

        view.refresh();

        boolean canBuild;

        // Queue info is shown only when something is queued; the enabled state set below follows
        // the same test.
        if (!orders.isEmpty()) {
            view.showTileInfo(player, orders, viewForeignCastle);
        }

        boolean currentBuildingList = ResourceManager.getInstance()
            .getDefaultPreferences()
            .getBoolean(GameOption.ALTERNATIVE_BUILDING_LIST.getPreferencesKey(), false);

        // Choosing the alternative list in the preferences forces the two-way grouping even when
        // the server enables the improved list. Missing defaults also fall back to it.
        final BuildingGroups buildingGroups = defaults != null && defaults.featureBuildingListImprovement && !currentBuildingList
            ? new BuildingGroups(CastlePresenter::getBuildingCategory)
            : new BuildingGroups(CastlePresenter::getBasicBuildingCategory);

        buildingGroups.addBuildings(habitat.getBuildings());

        this.buildingListFactory.addCategorizedBuildings(
            view,
            habitat,
            defaults,
            buildingGroups,
            modifierSet,
            viewForeignCastle,
            listVisible
        );

        view.setEnabledState(!orders.isEmpty());

        canBuild = HabitatUtils.canArchitectBuild(habitat, player);
        boolean canUpgrade = HabitatUtils.canArchitectUpgrade(habitat, player);

        view.setAnimated(canUpgrade);
        view.setHighlight(canBuild);

        // Building takes priority: when both flags hold, the items are cleared and the empty state
        // is not shown.
        if (canBuild) {
            view.clearItems();
        } else if (canUpgrade) {
            view.showEmptyState();
        }
    }

    /**
     * Afterwards every action method finds a null view or presenter and does nothing until
     * showBuildingQueue runs again.
     */
    @Override
    public void onDestroyView() {
        DisposableUtils.dispose(this.subscriptions);
        this.view = null;
        buildingPresenter = null;
        speedUpPresenter = null;
    }

    /**
     * Entry point; the other methods do no work until it has run. Order matters: subscriptions
     * must exist before subscribeBuildingData, and habitat and player must be set before
     * createPresenters and the hero-skill lookup.
     */
    @Override
    public void showBuildingQueue(GameSession session, GameModel modifiers, DefaultValues defaults) {
        this.defaults = defaults;
        // Disposes any earlier load, so a repeated call does not leave two loads updating
        // modifierSet.
        DisposableUtils.dispose(this.subscriptions);
        this.subscriptions = new CompositeDisposable();
        this.environment = session;
        this.gameState = session.session;
        this.modifierTable = modifiers;
        this.habitat = this.gameState.getHabitatList();
        this.player = this.gameState.getPlayer();
        this.createPresenters();
        this.subscribeBuildingData();
        this.updateResources();
    }
}
