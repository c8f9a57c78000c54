/*
 * Presents the units, transits and missions of the session's owned habitat to a CastleUnitsView.
 * Each updateView rebuilds the transit and troop lists from the player and habitat models, then
 * pushes only the non-empty parts to the view. Mission and transit actions first show a gold
 * confirmation prompt through the view's castle listener. Confirming sends a request through the
 * stored network handler, and on success the presenter plays a confirm sound and refreshes. setup
 * must run first, because it supplies session, player and habitat and registers for server events.
 * The prompts that need the network do nothing until onResult has supplied a handler. The active
 * flag limits event-driven refreshes to the time between setup and onDestroyView.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import app.callback2.Action;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.game.castle.CastleRequestHandler;
import com.dorrefen.bk.ui.game.castle.CastleRequestService;
import com.dorrefen.bk.ui.game.castle.MissionRequestHandler;
import com.dorrefen.bk.ui.game.castle.MissionRequests;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequester;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequests;
import com.dorrefen.bk.util.collections.ArrayUtils;

import org.greenrobot.eventbus.Subscribe;

import app.events3.ServerEvent;

import app.model.collections.GameModel;

import game.modifiers.HeroSelections;

import java.util.ArrayList;
import java.util.List;

import mvp.MvpView;

import app.net.parse.RxNetHandlerFactory;

import org.greenrobot.eventbus.ThreadMode;

class TroopMovementPresenter implements TransitUnitsView {

    /**
     * Cleared and refilled by every refreshTroops; the view receives this same list.
     */
    private final List troopEntries;
    private final MissionRequests missionRequests;
    private final CastleNetworkRequester troopRequests;
    private final CastleRequestService castleRequests;
    /**
     * Ordered movement entries built by refreshTransits; emptied when the habitat has no transits.
     */
    private List transits;
    private Session session;
    private GameModel gameModel;
    private Player2 player;
    private OwnedHabitat habitat;
    /**
     * The deduplicated transit list from the last refresh, used for the overview and the transit
     * button state.
     */
    private TransitList transitList;
    /**
     * Null until onResult; dismiss, showTransit and updateCount return early while it is null.
     */
    private RxNetHandlerFactory netHandler;
    private CastleUnitsView view;
    /**
     * Set true only at the end of setup and set false in onDestroyView.
     */
    private boolean active;

    {
        // The request helpers and lists exist before any constructor body runs, so the final
        // fields are assigned exactly once.
        missionRequests = new MissionRequestHandler();
        troopRequests = new CastleNetworkRequests();
        castleRequests = new CastleRequestHandler();
        transits = new ArrayList<>();
        troopEntries = new ArrayList<>();
    }

    private  void refreshTransits() {
        TransitList transitList = habitat.collectTransits(player);
        // Duplicates are removed before the list is stored, so both transitList and the grouped
        // entries use the deduplicated transits.
        transitList.removeDuplicates();
        this.transitList = transitList;
        if (transitList.size() > 0) {
            // The order of the types here is the order of their groups in the entries list,
            // because collectTransits appends one type after another.
            transits = collectTransits(transitList,
                    Transit.MovementType.OUTGOING_ATTACK,
                    Transit.MovementType.SPY,
                    Transit.MovementType.INCOMING_ATTACK,
                    Transit.MovementType.OUTGOING_DEFENCE,
                    Transit.MovementType.INCOMING_DEFENCE,

                    Transit.MovementType.OUTGOING_TRANSPORT,
                    Transit.MovementType.INCOMING_AND_RETURNING_TRANSPORT,

                    Transit.MovementType.RETURNING_DEFENSE,
                    Transit.MovementType.RETURNING_ATTACKER);
        } else {
            transits.clear();
        }
    }

    private  void refreshTroops() {
        // Clearing first means that an early return below leaves an empty list, and updateView
        // then skips showUnits.
        troopEntries.clear();
        // The habitat has to be among the player's own habitats; otherwise no troop entries are
        // shown.
        if (player.getHabitats2().findById(habitat.getId2()) == null) return;

        OwnedHabitat ownedHabitat = player.getHabitats2().findById(habitat.getId2());
        if (ownedHabitat == null) return;

        // The entries are added in a fixed order: local non-type-two units, remote non-type-two
        // units, then local type-two units. The remote type-two units follow at the end with the
        // extra counts.
        Transit.addUnitEntries(troopEntries, TroopType.DEFENDING_TROOPS, ownedHabitat.getLocalUnitGroups().collectNonTypeTwoUnits(), null);
        Transit.addUnitEntries(troopEntries, TroopType.OUTBOUND_DEFENDING_TROOPS, ownedHabitat.getRemoteUnitGroups().collectNonTypeTwoUnits(), null);
        Transit.addUnitEntries(troopEntries, TroopType.ATTACKING_TROOPS, ownedHabitat.getLocalUnitGroups().collectTypeTwoUnits(), null);

        HabitatUnitList habitatUnitList = habitat.getRemoteUnitGroups().filterTypeTwo(habitat.getId2(), true);
        int unknownDefense = 0;
        int offense = 0;
        SparseArray<SparseIntArray> allKnownTroops = player.getHabitatTroopMap();
        if (allKnownTroops != null) {
            for (HabitatUnitGroup group : habitatUnitList) {
                SparseIntArray knownGroup = (SparseIntArray) player.getHabitatTroopMap().get(group.getTargetHabitat().getId2());
                // SparseIntArray.get returns 0 for missing keys, so a target without values under
                // key 6 or 8 adds nothing. For example, targets holding {6:10, 8:3} and {6:5} give
                // unknownDefense 15 and offense 3.
                unknownDefense += null == knownGroup ? 0 : knownGroup.get(6);
                offense += null == knownGroup ? 0 : knownGroup.get(8);
            }
        } else {
            for (HabitatUnitGroup group : habitatUnitList) {
                // Without a troop map, only the per-target totals from the troop count map are
                // summed, and offense stays 0.
                unknownDefense += player.getTroopCountMap().get(group.getTargetHabitat().getId2());
            }
        }

        // Keys whose sum is zero are left out, so this array can be empty when it is passed on.
        SparseIntArray unknownTroops = new SparseIntArray(2);
        if (unknownDefense > 0) {
            unknownTroops.append(6, unknownDefense);
        }
        if (offense > 0) {
            unknownTroops.append(8, offense);
        }

        Transit.addUnitEntries(troopEntries, TroopType.OUTBOUND_ATTACKING_TROOPS, ownedHabitat.getRemoteUnitGroups().collectTypeTwoUnits(), unknownTroops);
    }

    private  List collectTransits(TransitList input, Transit.MovementType... types) {
        List transits = new ArrayList<>();
        for (Transit.MovementType type : types) {
            // Each movement type picks its own transits from the input relative to this habitat,
            // and the habitat id is passed along to the entries.
            Transit.addMovementEntries(transits, type, type.selectTransits(input, habitat),
                    habitat.getId2());
        }
        return transits;
    }

    private  void afterCancelMissions() {
        SoundManager.playConfirm();
        updateView();
    }

    private  void afterSendMission() {
        SoundManager.playConfirm();
        updateView();
    }

    /**
     * Failures from fetchRegion are reported here and dropped once the view is detached.
     */
    private  void onError(Throwable e) {
        if (view != null) {
            view.onFailure(e);
        }
    }

    private  void afterReloadMissions() {
        SoundManager.playConfirm();
        updateView();
    }

    private  void afterRecallTroops() {
        SoundManager.playConfirm();
        updateView();
    }

    private  void afterStartMission() {
        SoundManager.playConfirm();
        updateView();
    }

    private  void afterSpeedUp() {
        SoundManager.playConfirm();
        updateView();
    }

    /**
     * The player's heroes that the call-hero screen lists (those whose movement date has passed);
     * the call-hero row shows their number.
     */
    private int countCallableHeroes() {
        int count = 0;
        for (HeroState hero : this.session.getHeroes()) {
            if (hero.getOwnerId() == this.player.getId() && hero.getDate() != null && hero.getDate().isInPast()) {
                count++;
            }
        }
        return count;
    }

    private boolean isTroopOverviewEnabled() {
        DefaultValues defaults = GameSession2.getInstance().getDefaultValues();
        // Both feature flags must be set before the hero count row is updated.
        return defaults.featureHeroes && defaults.featureCallLordTroopOverview;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((CastleUnitsView) view);
    }

    public void setView(CastleUnitsView view) {
        this.view = view;
    }

    void registerEventBus() {
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws if a subscriber registers twice, so registration only happens when not
        // already registered.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    void unregisterEventBus() {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * The view is detached before it goes away, and active is cleared so that later server events
     * no longer refresh.
     */
    @Override
    public void onDestroyView() {
        unregisterEventBus();
        this.view = null;
        active = false;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ServerEvent event) {
        // The sticky event is removed first so it is not redelivered. If it arrives during setup's
        // registration, active is still false and setup's own updateView covers it.
        EventBus.getDefault().removeStickyEvent(event);
        if (active) {
            updateView();
        }
    }

    @Override
    public void showSummary(MissionRecord missionRecord) {
        if (view == null) return;
        Mission mission = missionRecord.getMissionOrNull();
        if (mission == null) return;
        // The cost comes from the record and is captured, so the confirmed start uses the same
        // amount that the prompt showed.
        int buildSpeedupCost = missionRecord.getBuildSpeedupCost();

        Action callback = () -> TroopMovementPresenter.this.startMission(mission, buildSpeedupCost);

        view.getCastleListener().showMissionOrderConfirm(
                this.habitat,
                missionRecord,
                this.player.getGold(),
                buildSpeedupCost, callback
        );
    }

    @Override
    public void showTransitOverview(MissionList finishedMissions) {
        if (view == null) return;

        // The cost is the sum over the habitat's finished missions, independent of the
        // finishedMissions list that is only shown.
        int buildSpeedupCost = this.habitat.getMissions().sumFinishedSpeedupCost();

        Action onYes = () -> TroopMovementPresenter.this.cancelMissions(buildSpeedupCost);

        view.getCastleListener().showHabitatMissionsConfirm(
                this.habitat,
                finishedMissions,
                this.player.getGold(),
                buildSpeedupCost, onYes
        );
    }

    @Override
    public void showRecallList(MissionList activeMissions) {
        if (view == null) return;

        Action onYes = () -> TroopMovementPresenter.this.reloadMissions();

        view.getCastleListener().showRunningMissionsConfirm(
                this.habitat,
                activeMissions,
                this.player.getGold(),
                onYes
        );
    }

    @Override
    public void showDetail(MissionRecord missionRecord) {
        if (view == null) return;
        Mission mission = missionRecord.getMissionOrNull();
        if (mission == null) return;

        // Unlike showSummary, the cost here is read from the mission itself, not from the record.
        int buildSpeedupCost = mission.buildSpeedupCost;

        Action onYes = () -> TroopMovementPresenter.this.sendMission(mission, buildSpeedupCost);

        view.getCastleListener().showMissionGoldPrompt(
                this.habitat,
                mission,
                this.player.getGold(),
                buildSpeedupCost, onYes
        );
    }

    @Override
    public void dismiss() {
        if (view == null) return;
        if (this.netHandler == null) return;

        // The transits are collected fresh, and their summed capacity is both the number shown in
        // the prompt and the value sent when recalling.
        TransitList transitList = this.habitat.collectTransits(this.player);
        int units = transitList.sumCapacity();
        Action onYes = () -> TroopMovementPresenter.this.recallTroops(units, transitList);
        view.getCastleListener().showTroopGoldPrompt(this.player.getGold(), units, onYes);
    }

    @Override
    public void showTransit(Transit transit) {
        if (view == null) return;
        if (this.netHandler == null) return;

        // The estimated return time is computed from the server default values, then shown in the
        // prompt and sent with the finish request.
        int totalSeconds = transit.estimateReturnSeconds(GameSession2.getInstance().getDefaultValues());

        Action onYes = () -> TroopMovementPresenter.this.speedUpTransit(totalSeconds, transit);

        view.getCastleListener().showTroopGoldPrompt(this.player.getGold(), totalSeconds, onYes);
    }

    @Override
    public void updateCount(int regionPrimary, int habitatPrimary) {
        if (this.netHandler == null) return;
        Action action = new Action() {
            @Override
            public void call() {
                // The sound only plays while a view is attached; updateView itself also returns
                // early without one.
                if (TroopMovementPresenter.this.view != null) {
                    SoundManager.playUpdate();
                }
                updateView();
            }
        };
        this.castleRequests.fetchRegion(this.netHandler, habitatPrimary, regionPrimary, action,
                throwable -> onError((Throwable) throwable));
    }

    private void cancelMissions(int buildSpeedupCost) {
        missionRequests.cancelMissions(this.netHandler, this.habitat, buildSpeedupCost,
                () -> TroopMovementPresenter.this.afterCancelMissions());
    }

    private void sendMission(Mission mission, int buildSpeedupCost) {
        missionRequests.sendMission(this.netHandler, this.habitat, mission, buildSpeedupCost,
                () -> TroopMovementPresenter.this.afterSendMission());
    }

    private void reloadMissions() {
        missionRequests.loadMissionList(this.netHandler, this.habitat,
                () -> TroopMovementPresenter.this.afterReloadMissions());
    }

    private void recallTroops(int units, TransitList transits) {
        troopRequests.finishTransitList(this.netHandler, units, transits,
                () -> TroopMovementPresenter.this.afterRecallTroops());
    }

    private void startMission(Mission mission, int buildSpeedupCost) {
        missionRequests.startMission(
                this.netHandler,
                this.habitat,
                mission,
                buildSpeedupCost,
                () -> TroopMovementPresenter.this.afterStartMission()
        );
    }

    private void speedUpTransit(int totalSeconds, Transit transit) {
        troopRequests.finishTransit(
                this.netHandler,
                totalSeconds, transit,
                () -> TroopMovementPresenter.this.afterSpeedUp()
        );
    }

    @Override
    public void updateView() {
        // All data refresh is skipped while detached, so the lists can be stale until the next
        // update with a view.
        if (view == null) return;

        refreshTransits();
        refreshTroops();

        view.hideProgress();

        if (isTroopOverviewEnabled()) {
            view.updateTroopCount(this.habitat.getId2(), countCallableHeroes());
        }

        if (!this.troopEntries.isEmpty()) {
            view.showUnits(this.troopEntries, this.gameModel.units,
                    this.gameModel.resources,
                    this.habitat.getNextBattleDate());
        }

        // The habitat view takes precedence: the transit overview is only shown when the Transit
        // feature is off or the habitat has no workers for this player.
        if (session.hasFeature("Transit") && this.habitat.getWorkerCount(this.player) > 0) {
            view.showHabitat(this.player, this.habitat);
        } else if (!ArrayUtils.isEmpty(this.transits)) {
            view.showOverview(this.habitat, this.player, this.transits, this.gameModel.units, this.gameModel.resources,
                    this.transitList);
        }

        MissionList missionList = habitat.getMissions();
        if (!missionList.isEmpty()) {
            view.showTransitList(missionList);
        }

        view.showProgress();

        // Each button is enabled only when at least one active mission or active transit exists.
        boolean missionsEnabled = !missionList.filterActive().isEmpty();
        boolean transitsEnabled = transitList != null && !transitList.filterActive().isEmpty();
        view.setButtonsEnabled(missionsEnabled, transitsEnabled);

    }

    @Override
    public void setup(Session session, GameModel gameModel) {
        this.session = session;
        this.gameModel = gameModel;
        // The owned habitat comes from getHabitatList; every later refresh and request is tied to
        // this habitat.
        this.habitat = session.getHabitatList();
        this.player = session.getPlayer();
        registerEventBus();
        updateView();

        // active is set after the first update, so events that arrive while registering do not
        // refresh a second time.
        this.active = true;
    }

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        // The factory is stored for every later request; until this runs, the network prompts and
        // updateCount do nothing.
        this.netHandler = factory;
    }
}
