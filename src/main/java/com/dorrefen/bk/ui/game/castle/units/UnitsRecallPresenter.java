/*
 * Prepares recall data for one troop type and habitat, and sends recall requests. init works out
 * the troop groups to show and copies each group's unit amounts into troopsByHabitat. It then
 * loads country-benefit modifiers on the io scheduler and applies them on the ui scheduler before
 * calling refresh. refresh either closes the view when no troops remain after a recall, or passes
 * the target habitat, the amounts, the groups and per-group transit times to the view. Transit
 * requests need the handle delivered through onResult first.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.attack.CountryBenefitHelper;
import mvp.MvpView;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;
import io.reactivex.disposables.CompositeDisposable;
import app.log.Logger;
import app.net.parse.RxNetHandlerFactory;
import io.reactivex.Maybe;
import rxutil.DisposableUtils;
import app.errors.SchedulerProvider;
import app.welvera.WelveRaApi;
import app.welvera.WelveRaNetworkApi;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.game.DayPhaseUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.HashMap;
import java.util.Map;

class UnitsRecallPresenter implements RecallUnitsContract {

    private final TroopRequestCallback transitAction = new RecallUnitsLoader();
    private final WelveRaApi loader = new WelveRaNetworkApi();

    private PublicHabitat habitat;
    private Session gameSession;
    private UnitList unitRegistry;

    private final SchedulerProvider schedulers;

    /**
     * Set by onResult; loadTransits and refreshTransits do nothing while it is null.
     */
    private RxNetHandlerFactory transitHandle;

    /**
     * Maps each group key to a copied unit amount array; an entry is dropped when a recall
     * finishes.
     */
    private final Map troopsByHabitat = new HashMap();
    /**
     * Modifiers applied to transit times; refilled on each modifier load.
     */
    private final ModifierList modifierSet = new ModifierList();
    private TroopType troopType;
    private OwnedHabitat homeHabitat;
    private GameModel modifierRegistry;
    private HabitatCollection habitats;
    private RecallUnitsView view;
    /**
     * Set after a recall request so that the next refresh may close the view when no troops
     * remain; cleared once it does.
     */
    private boolean shouldReload;
    private CompositeDisposable subscriptions;
    private Player2 player;
    private HabitatUnitList troops;

    UnitsRecallPresenter(SchedulerProvider schedulers) {
        this.schedulers = schedulers;
    }

    @Override
    public void attachObserver(MvpView observer) {
        setView((RecallUnitsView) observer);
    }

    /**
     * Builds one IdCountPair per group key: the slowest unit's transit time under the current
     * modifiers, plus the day phase for that time. Returns an empty map while troops is null.
     */
    private Map buildUnitStates() {
        Map states = new HashMap();

        if (troops != null) {
            for (HabitatUnitGroup group : troops) {
                // Amounts are read from troopsByHabitat rather than from the group, so they
                // reflect what is still stored for that key.
                SparseIntArray amounts = (SparseIntArray) troopsByHabitat.get(group.getKey());

                long transitTime =
                    calculateTransitTime(amounts, unitRegistry, group, modifierSet);
                // The duration is turned into a date so the day phase at that point can be looked
                // up.
                BkDeviceDate date = BkDeviceDate.fromServerOffset(transitTime);
                int dayPhase = DayPhaseUtils.getDayPhaseOfHabitat(date, gameSession);

                states.put(group.getKey(), new IdCountPair(transitTime, dayPhase));
            }
        }

        return states;
    }

    /**
     * Gets time needed for the slowest unit.
     *
     * @param unitSet troops
     * @return millis
     */
    private long calculateTransitTime(
        SparseIntArray unitSet,
        UnitList unitList,
        HabitatUnitGroup sourceHabitat,
        ModifierList modifierSet
    ) {
        Unit slowestUnit = unitList.slowestUnit(unitSet);

        OwnedHabitat srcHabitat =
            player.getHabitats2().findById(sourceHabitat.getSourceHabitat().getId2());

        // The result is 0 when no slowest unit is found or the group's source habitat is not one
        // of the player's own; a group sent from a foreign habitat, for example, gets 0 millis.
        if (slowestUnit != null && srcHabitat != null) {
            return slowestUnit.getTransitMillis(
                srcHabitat,
                sourceHabitat.getTargetHabitat(),
                modifierSet
            );
        } else {
            return 0;
        }
    }

    public void onRecallFinished(int habitatId, SparseIntArray units) {
        // A null array changes nothing; otherwise one map entry whose value equals units is
        // removed and the view is redrawn.
        if (units != null) {
            troopsByHabitat.values().remove(units);
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        view = null;
        // Cancels a pending modifier load started by subscribeModifiers.
        DisposableUtils.dispose(subscriptions);
    }

    private int[] getModifierIds() {
        // Runs on the io scheduler through createModifierObservable.
        return CountryBenefitHelper.Companion.getCountryBenefitIds(
            homeHabitat,
            gameSession,
            modifierRegistry
        );
    }

    private void onReloaded(Boolean success) {
        refresh();
    }

    private Maybe createModifierObservable() {
        return Maybe.fromCallable(
            this::getModifierIds).subscribeOn(schedulers.io());
    }

    private Boolean applyModifiers(int[] modifierIds) {
        // Clearing first keeps repeated loads from stacking modifiers; ids missing from the
        // registry are skipped, and so are all ids when the registry is null.
        modifierSet.clear();
        for (int modifierId : modifierIds) {
            Modifier modifier = modifierRegistry != null
                ? modifierRegistry.modifiers.findById(modifierId) : null;
            if (modifier != null) {
                modifierSet.add(modifier);
            }
        }
        // The result only signals completion to onReloaded, which redraws.
        return true;
    }

    private void subscribeModifiers() {
        // A fresh container is made on each call; onDestroyView disposes it.
        subscriptions = new CompositeDisposable();
        // Ids are fetched on io and then mapped to modifiers on the ui scheduler, so modifierSet
        // is filled only on that scheduler.
        Maybe o = createModifierObservable()
            .observeOn(schedulers.ui())
            .map(
                ids -> applyModifiers((int[]) ids)
            ).subscribeOn(schedulers.io());

        DisposableUtils.requireNotNull(subscriptions);
        subscriptions.add(o
            .observeOn(schedulers.ui())
            .subscribe(success -> onReloaded((Boolean) success), error -> showError((Throwable) error)));
    }

    private void loadTroopsByHabitat() {
        if (troops != null) {
            for (HabitatUnitGroup group : troops) {
                SparseIntArray source = group.getUnitAmounts();
                // Each group's amounts are copied, so later changes to the stored arrays do not
                // touch the group's own data.
                SparseIntArray copy = new SparseIntArray();
                for (int i = 0; i < source.size(); i++) {
                    copy.put(source.keyAt(i), source.valueAt(i));
                }
                putTroops(group.getKey(), copy);
            }
        }
    }

    private HabitatUnitList troopsForType(TroopType troopType) {

        int targetHabitatId = habitat == null ? -1  : habitat.getId2();
        // homeHabitat must be set before this runs, since its id is read unconditionally.
        int homeHabitatId = homeHabitat.getId2();
        HabitatCollection ownHabitats = player.getHabitats2();
        OwnedHabitat targetChild = ownHabitats.findById(targetHabitatId);
        // True when the selected habitat belongs to the player; that decides whether its own
        // groups are used or groups are collected across all own habitats.
        boolean targetIsChild = targetChild != null;

        // Outbound types read remote groups and the others read local groups; with no selected
        // habitat the home habitat is used. A null type, or a type without a case, yields null.
        if (troopType != null) {
            switch (troopType) {
                case OUTBOUND_DEFENDING_TROOPS:
                    if (habitat == null) {
                        return homeHabitat.getRemoteUnitGroups().filterNotTypeTwo(
                            homeHabitatId, true
                        );
                    } else {
                        if (targetIsChild) {
                            return targetChild.getRemoteUnitGroups().filterNotTypeTwo(
                                targetHabitatId, true
                            );
                        } else {
                            return ownHabitats.collectMovements(targetHabitatId);
                        }
                    }
                case OUTBOUND_ATTACKING_TROOPS:
                    if (habitat == null) {
                        return homeHabitat.getRemoteUnitGroups().filterTypeTwo(homeHabitatId, true);
                    } else {
                        if (targetIsChild) {
                            return targetChild.getRemoteUnitGroups().filterTypeTwo(
                                targetHabitatId, true
                            );
                        } else {
                            return ownHabitats.collectTransits(targetHabitatId);
                        }
                    }
                case DEFENDING_TROOPS:
                    if (habitat == null) {
                        return habitats.collectUnits(homeHabitatId);
                    } else {
                        if (targetIsChild) {
                            return targetChild.getLocalUnitGroups().filterNotTypeTwo(
                                targetHabitatId, true
                            );
                        } else {
                            // Defending troops at a habitat the player does not own yield an empty
                            // list.
                            return new HabitatUnitList(0);
                        }
                    }
                case ATTACKING_TROOPS:
                    if (habitat == null) {
                        return homeHabitat.getLocalUnitGroups().filterTypeTwo(homeHabitatId, true);
                    } else {
                        if (targetIsChild) {
                            return targetChild.getLocalUnitGroups().filterTypeTwo(
                                targetHabitatId, true
                            );
                        } else {
                            // For a foreign target, attacking groups from every own habitat are
                            // merged, filtered by the target id with false instead of true as the
                            // second flag.
                            HabitatUnitList newHabitat = new HabitatUnitList();
                            for (OwnedHabitat h : ownHabitats.getList()) {
                                newHabitat.addAll(h.getLocalUnitGroups().filterTypeTwo(
                                    targetHabitatId, false
                                ));
                            }
                            return newHabitat;
                        }
                    }
            }
        }
        return null;
    }

    @Override
    public void loadTransits() {
        // Reloads transits for the selected habitat, or for the home habitat when none is
        // selected, then sends a request and refreshes.
        if (transitHandle != null) {
            loader.reloadRounds(
                transitHandle,
                habitat == null ? homeHabitat.getId2() : habitat.getId2(),
                this::refreshTransits
            );
        }
    }

    private void refreshTransits() {
        if (transitHandle != null) {
            GameSession.sendRequestWithoutData(gameSession, transitHandle, this::refresh);
        }
    }

    @Override
    public void refresh() {
        if (view != null) {
            // shouldReload is cleared before closing, so the view is closed once per recall.
            if (!hasAnyTroops() && shouldReload) {
                shouldReload = false;
                view.closeView();
            } else {
                // The selected habitat is shown when it is one of the player's own; otherwise the
                // home habitat is shown, for example for a foreign target.
                OwnedHabitat target = habitat == null
                    || player.getHabitats2().findById(habitat.getId2()) == null
                        ? homeHabitat
                        : player.getHabitats2().findById(habitat.getId2());
                if (target != null) {
                    view.showRecallData(
                        target,
                        troopsByHabitat,
                        habitats,
                        troops,
                        buildUnitStates()
                    );
                }
            }
        }
    }

    private boolean hasAnyTroops() {
        // With no selected habitat both arrays stay null, so this returns false and a refresh
        // after a recall closes the view.
        SparseIntArray sendingHomeTroops = null;
        if (habitat != null) {
            OwnedHabitat trg = habitats.findById(habitat.getId2());
            if (trg != null) {
                sendingHomeTroops = trg.getLocalUnitGroups().getFirstAmounts();
            }
        }
        SparseIntArray outboundTroopsOfType = null;
        if (troopType != null && habitat != null) {
            outboundTroopsOfType =
                troopType.getTroops(habitats, homeHabitat, habitat.getId2());
        }
        return (outboundTroopsOfType != null && outboundTroopsOfType.size() > 0) ||
            (sendingHomeTroops != null && sendingHomeTroops.size() > 0);
    }

    private void showError(Throwable e) {
        // Without an attached view the error is only logged.
        if (view != null) {
            view.onFailure(e);
        } else {
            Logger.tag("UnitsRecallPresenter").error(e);
        }
    }

    @Override
    public void init(
        Session gameSession,
        GameModel modifierRegistry,
        PublicHabitat habitat,
        TroopType troopType,
        UnitList unitRegistry,
        boolean shouldReload
    ) {
        // Order matters: player, homeHabitat and habitats must be set before troopsForType reads
        // them, troops must exist before loadTroopsByHabitat copies them, and the modifier load
        // comes last because its completion calls refresh.
        this.homeHabitat = gameSession.getHabitatList();
        this.modifierRegistry = modifierRegistry;
        // A disconnected session gets an empty Player2 instead of the session's player.
        this.player = gameSession.isConnected()
            ? gameSession.getPlayer()
            : new Player2();
        this.habitats = player.getHabitats2();
        this.gameSession = gameSession;

        this.habitat = habitat;
        this.unitRegistry = unitRegistry;
        this.troopType = troopType;
        this.shouldReload = shouldReload;
        this.troops = troopsForType(troopType);
        loadTroopsByHabitat();
        subscribeModifiers();
    }

    @Override
    public void onResult(RxNetHandlerFactory result) {
        transitHandle = result;
    }

    @Override
    public void requestRecall(int habitatId, int fromHabitat, SparseIntArray units) {
        // Both recall paths send a RETURN_DEFENSE transit; this one also sets shouldReload through
        // onRecallRequested, so an emptied list closes the view.
        transitAction.requestUnits(
            transitHandle,
            fromHabitat,
            habitatId,
            units,
            Transit.Type.RETURN_DEFENSE.id,
            this::onRecallRequested
        );
    }

    private void onRecallRequested(Integer id, SparseIntArray units) {
        shouldReload = true;
        onRecallFinished(id, units);
    }

    @Override
    public void confirmRecall(int fromHabitat, int habitatId, SparseIntArray units) {
        transitAction.requestUnits(
            transitHandle,
            fromHabitat,
            habitatId,
            units,
            Transit.Type.RETURN_DEFENSE.id,
            this::onRecallFinished
        );
    }

    @Override
    public void putTroops(String key, SparseIntArray troops) {
        // Null keys or arrays are ignored; an existing key is overwritten.
        if (key != null && troops != null) {
            troopsByHabitat.put(key, troops);
        }
    }

    public void setView(RecallUnitsView view) {
        this.view = view;
    }

}
