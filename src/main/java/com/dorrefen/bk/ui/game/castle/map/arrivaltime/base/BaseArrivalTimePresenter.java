/*
 * Drives an arrival-time screen for one target habitat. loadHabitat stores the target, session,
 * server data and units. It then restores the last unit and action from preferences, decides which
 * actions are allowed and gathers transit counts for the chosen action. Finally it starts a
 * background job that builds a modifier list for each of the player's habitats. The public setters
 * change state and then call updateView, which rebuilds the candidate list from the current state
 * and passes everything to the view in one setupSections call. loadHabitat must run first, because
 * it creates the subscription container that loadArrivalTimes clears and adds to.
 */
package com.dorrefen.bk.ui.game.castle.map.arrivaltime.base;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import app.dranonix.DranoNixHelper;
import app.attack.CountryBenefitHelper;
import app.errors.DateFormatter;
import app.errors.SchedulerProvider;
import app.model.collections.AbstractModelList;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.StringIds;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import game.modifiers.HeroSelections;
import com.dorrefen.bk.map.arrivaltimefinder.ArrivalTimeFinderColorCode;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.DayPhaseUtils;
import com.dorrefen.common.model.BkDeviceDate;

import mvp.MvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import rxutil.DisposableUtils;
import app.log.Logger;
import time.DurationFormatter;

public abstract class BaseArrivalTimePresenter implements BaseArrivalTimePresenter2 {
    protected final PreferenceStore preferences;
    private final SchedulerProvider schedulers;
    /**
     * Flipped by toggleReversed and read only in buildArrivalTimes, where it reverses the
     * candidate list and mirrors the best-candidate index.
     */
    private final AtomicBoolean reversed = new AtomicBoolean(false);
    /**
     * Filled by updateTransitData and passed to the view as-is; cleared in place on every
     * recalculation.
     */
    public SparseIntArray returningTransits;
    public SparseIntArray incomingTransits;
    public CyvoTix actions = new CyvoTix();
    protected BaseArrivalTimeView view;
    private GameModel serverData;
    private String prefsPrefix;
    private CompositeDisposable subscriptions;
    /**
     * Maps a source habitat id to its ModifierList, replaced whenever the background load in
     * loadArrivalTimes delivers; until then it stays empty.
     */
    private SparseArray arrivalTimes = new SparseArray();
    private CyvoTix.Type actionType;
    private PublicHabitat habitat;
    private UnitList units;
    /**
     * -1 means no time chosen yet; buildArrivalTimes then passes a null date and calculateDuration
     * uses its fallback.
     */
    private long timestamp = -1;
    private Session session;
    private Unit selectedUnit;
    private Player2 player;
    /**
     * Position of the entry coloured BEST_CANDIDATE in the last built list, or -1 if there is
     * none.
     */
    private int bestCandidateIndex = -1;
    private boolean isOwnHabitat;
    private Transit.MovementType movementType = Transit.MovementType.UNDEFINED;
    private ArrivalTimeType arrivalTimeType;

    protected BaseArrivalTimePresenter(SchedulerProvider schedulerProvider) {
        this.schedulers = schedulerProvider;
        this.preferences = ResourceManager.getInstance().getDefaultPreferences();
    }

    /**
     * Returns the habitat's day phase at the chosen moment, but only when a time is set, the type
     * is not TRANSPORT_DURATION and a session exists; otherwise it returns the fixed
     * DrawableIds.l2 value.
     */
    private int calculateDuration() {
        boolean showDayPhase = timestamp != -1 && arrivalTimeType != ArrivalTimeType.TRANSPORT_DURATION && session != null;
        return showDayPhase ? DayPhaseUtils.getDayPhaseOfHabitat(BkDeviceDate.fromMillis(timestamp), session) : DrawableIds.l2;
    }

    /**
     * Each branch adds at least one action, so firstAvailable below cannot throw. For example, a
     * non-free habitat of another player with no protection, noob protection or vacation gets
     * ATTACK, SUPPORT and SEND_RESOURCES. If player or habitat is missing, the previous action set
     * is kept.
     */
    private void updateAvailableActions() {
        if (player == null || habitat == null)
            return;

        actions = new CyvoTix();
        if (player.hasAttackProtection() || habitat.getCurrentPlayer().hasAttackProtection()) {
            actions.add(CyvoTix.Type.SEND_RESOURCES);
        } else {
            if (isOwnHabitat || habitat.hasNoobProtection() || habitat.getCurrentPlayer().isOnVacation()) {
                actions.add(CyvoTix.Type.SUPPORT);
                actions.add(CyvoTix.Type.SEND_RESOURCES);
            } else {
                if (habitat.isFree()) {
                    actions.add(CyvoTix.Type.ATTACK);
                } else {
                    actions.add(CyvoTix.Type.ATTACK);
                    actions.add(CyvoTix.Type.SUPPORT);
                    actions.add(CyvoTix.Type.SEND_RESOURCES);
                }
            }
        }

        // Keeps the restored or chosen action if it is still allowed; otherwise it falls back to
        // the first allowed action in enum order (ATTACK, SUPPORT, SEND_RESOURCES).
        if (actionType == null || !actions.contains(actionType)) {
            this.actionType = actions.firstAvailable();
        }
    }

    private void updateView() {
        if (view == null || habitat == null)
            return;

        view.setupSections(
                habitat,
                arrivalTimeType,
                selectedUnit,
                timestamp,
                buildArrivalTimes(),
                calculateDuration(),
                bestCandidateIndex,
                actions,
                actionType,
                movementType.id,
                returningTransits,
                incomingTransits

        );
    }

    /**
     * Rebuilds the candidate list on every updateView call from the current unit, target, time,
     * action and the asynchronously loaded modifier map. It also resets bestCandidateIndex, so a
     * stale index from an earlier build is never reused.
     */
    private List<HabitatCollection.ArrivalEntry> buildArrivalTimes() {
        List<HabitatCollection.ArrivalEntry> arrivals;
        bestCandidateIndex = -1;
        if (player == null || selectedUnit == null || habitat == null) {
            arrivals = Collections.emptyList();
        } else {
            BkDeviceDate arrivalDate = null;
            if (timestamp != -1) {
                // For ARRIVAL_TIME the timestamp is an absolute time; for any other type it is
                // treated as an offset and converted with fromServerOffset.
                if (ArrivalTimeType.ARRIVAL_TIME.equals(arrivalTimeType)) {
                    arrivalDate = BkDeviceDate.fromMillis(timestamp);
                } else {
                    arrivalDate = BkDeviceDate.fromServerOffset(timestamp);
                }
            }

            Pair<HabitatCollection.ArrivalEntry[], OwnedHabitat> result = player.getHabitats2().computeArrivals(
                    selectedUnit,
                    habitat,
                    arrivalDate,
                    arrivalTimes,
                    actionType.getTransitType()
            );

            arrivals = new ArrayList<>(result.first.length);
            final OwnedHabitat sourceHabitat = result.second;
            for (HabitatCollection.ArrivalEntry entry : result.first) {
                final OwnedHabitat habitat = entry.getHabitat();
                // The target habitat itself is never offered as a source.
                if (habitat.isSameHabitat(this.habitat)) {
                    continue;
                }

                // Flags the entry that matches the habitat returned alongside the entries, so
                // getColorCode can colour it differently.
                final boolean sameSource = habitat.isSameHabitat(sourceHabitat);
                final ArrivalTimeFinderColorCode colorCode = ArrivalTimeFinderColorCode.getColorCode(habitat, this.habitat, selectedUnit, sameSource);
                entry.setColorCode(colorCode);
                arrivals.add(entry);

                // If several entries are BEST_CANDIDATE, the last one wins.
                if (colorCode == ArrivalTimeFinderColorCode.BEST_CANDIDATE) {
                    bestCandidateIndex = arrivals.size() - 1;
                }
            }
        }

        if (reversed.get()) {
            Collections.reverse(arrivals);
            if (bestCandidateIndex != -1) {
                // Mirrors the index into the reversed list; with 5 entries, index 1 becomes 5 - 1
                // - 1 = 3.
                bestCandidateIndex = arrivals.size() - 1 - bestCandidateIndex;
            }
        }

        return arrivals;
    }

    private void updateTransitData() {
        // Clearing happens before the null check, so counts from a previous target or action never
        // survive an early return.
        if (returningTransits != null) {
            returningTransits.clear();
        }
        if (this.incomingTransits != null) {
            this.incomingTransits.clear();
        }

        if (habitat == null || actionType == null) {
            return;
        }

        TransitList transits = habitat.collectTransits(player);
        switch (actionType) {
            case ATTACK:
                movementType = Transit.MovementType.INCOMING_ATTACK;
                break;
            case SUPPORT:
                movementType = Transit.MovementType.INCOMING_DEFENCE;
                break;
            case SEND_RESOURCES:
                movementType = Transit.MovementType.INCOMING_AND_RETURNING_TRANSPORT;
                break;
            default:
                movementType = Transit.MovementType.UNDEFINED;
                break;
        }
        // Narrows the target's transits to those matching the movement type chosen above.
        transits = movementType.selectTransits(transits, habitat);

        this.incomingTransits = transits.getOutgoingAmounts();
        SparseIntArray returningTransitAmounts = transits.getIncomingAmounts();
        if (returningTransitAmounts.size() > 0) {
            if (movementType == Transit.MovementType.INCOMING_AND_RETURNING_TRANSPORT) {
                // For transports, only return transports whose source is the target habitat are
                // counted as returning.
                returningTransitAmounts = transits.ofType(Transit.Type.RETURN_TRANSPORT).filterBySource(habitat.getId2()).getIncomingAmounts();
            }
            returningTransits = returningTransitAmounts;
        } else if (movementType == Transit.MovementType.INCOMING_ATTACK) {
            if (returningTransits == null) {
                returningTransits = new SparseIntArray();
            }

            // Attacks without known amounts are marked with -1 per slowest unit
            for (Transit transit : transits) {
                if (transit.getSlowestUnitId() != -1) {
                    returningTransits.put(transit.getSlowestUnitId(), -1);
                }
            }
        }
    }

    private void setArrivalTimes(SparseArray arrivals) {
        this.arrivalTimes = arrivals;
        updateView();
    }

    /**
     * Combines hero modifier ids and country benefit ids for the source habitat and resolves each
     * id against serverData.modifiers. Ids that are not found, or every id when serverData is
     * null, are skipped. The shared alliance modifiers are then appended, and the result is keyed
     * by the source habitat id.
     */
    private Pair<Integer, ModifierList> createArrivalTimePair(Player2 player, List<Modifier> allianceModifiers, OwnedHabitat sourceHabitat) {
        int[] heroModifierIds = HeroSelections.INSTANCE.getModifierIds(session, serverData, sourceHabitat.getId2(), player.getId());
        int[] benefitModifierIds = CountryBenefitHelper.Companion.getCountryBenefitIds(sourceHabitat, session, serverData);
        int[] modifiersAvailableToUser = ArrayUtils.concatAll(heroModifierIds, benefitModifierIds);


        AbstractModelList modifiers = new ModifierList();
        for (final int value : modifiersAvailableToUser) {
            final Modifier modifier = serverData != null ? serverData.modifiers.findById(value) : null;
            if (modifier != null) {
                modifiers.addObject(modifier);
            }
        }
        modifiers.addAllObjects(allianceModifiers);

        return new Pair(sourceHabitat.getId2(), modifiers);
    }

    private void onError(Throwable error) {
        if (view != null) {
            view.onFailure(error);
        } else {
            Logger.tag("BaseArrivalTimePresenter").e(error);
        }
    }

    /**
     * The saved unit id defaults to the first unit's id, and selectedUnit becomes whatever
     * findById returns for the stored id. The action is read the same way. With the default of -1
     * no Type matches, so actionType becomes null and updateAvailableActions then picks the first
     * allowed action.
     */
    private void restoreSelection() {
        if (units != null && !units.isEmpty()) {
            final Unit defaultUnit = (Unit)units.getAt(0);
            if (defaultUnit != null) {
                final int lastUnitId = preferences.getInt(prefsPrefix + getUnitKeySuffix(), defaultUnit.getId());
                selectedUnit = (Unit)units.findById(lastUnitId);
            }
        }

        actionType = CyvoTix.fromPrefsValue(preferences.getInt(
                prefsPrefix + getActionKeySuffix(),
                getDefaultActionValue()));
    }

    /**
     * Subclasses can override this to give a default action; -1 matches no prefs value of any
     * Type.
     */
    protected int getDefaultActionValue() {
        return -1;
    }

    private void saveSelectedUnit() {
        if (selectedUnit != null) {
            preferences.edit().putInt(prefsPrefix + getUnitKeySuffix(), selectedUnit.getId()).apply();
        }
    }

    /**
     * Alliance modifiers are built once and shared by every habitat. Each owned habitat is mapped
     * to a pair on the second scheduler, and pairs with an empty list are dropped. The rest are
     * collected into one SparseArray, which is delivered on the first scheduler to setArrivalTimes
     * and triggers a redraw.
     */
    private void loadArrivalTimes(Player2 player) {
        List<Modifier> bannerModifiers = DranoNixHelper.createModifiers(
                serverData != null ? serverData.allianceBuffs : null,
                session != null ? session.getDatabase().getAllianceModifiers() : Collections.emptyList());

        // Clears any earlier load so an older result cannot overwrite a newer one.
        DisposableUtils.clear(subscriptions);
        subscriptions.add(Observable.fromIterable(player.getHabitats2())
                .map(h -> createArrivalTimePair(player, bannerModifiers, h))
                .filter(BaseArrivalTimePresenter::hasCandidates)
                .collectInto(new SparseArray(), BaseArrivalTimePresenter::putCandidate)
                .subscribeOn(schedulers.getSecondWidget())
                .observeOn(schedulers.getFirstWidget())
                .subscribe(this::setArrivalTimes, this::onError));
    }

    private static void putCandidate(SparseArray arrivalTimes, Pair<Integer, ModifierList> candidate) {
        arrivalTimes.put(candidate.first, candidate.second);
    }

    private static boolean hasCandidates(Pair<Integer, ModifierList> result) {
        return result.second != null && !result.second.isEmpty();
    }

    /**
     * Only the time changes; arrivalTimeType stays as it was.
     */
    @Override
    public void setArrivalDate(long arrivalTimestamp) {
        this.timestamp = arrivalTimestamp;
        updateView();
    }

    @Override
    public void refresh() {
        if (view != null) {
            view.showTimePicker(arrivalTimeType, this.timestamp);
        }
    }

    /**
     * The choice is persisted even when units is null, in which case the previous selection is
     * saved again.
     */
    @Override
    public void selectUnit(int id) {
        if (this.units != null) {
            selectedUnit = (Unit)this.units.findById(id);
        }
        saveSelectedUnit();
        updateView();
    }

    @Override
    public void setArrivalTime(long timestamp, ArrivalTimeType arrivalTimeType) {
        this.timestamp = timestamp;
        this.arrivalTimeType = arrivalTimeType;
        updateView();
    }

    /**
     * The action is stored and persisted without checking it against the allowed set; transit
     * counts are recalculated for it before the redraw.
     */
    @Override
    public void performHabitatAction(CyvoTix.Type what) {
        this.actionType = what;
        saveAction();
        updateTransitData();
        updateView();
    }

    /**
     * The order matters. restoreSelection needs units and prefsPrefix, and overrides the
     * first-unit default set just above. updateAvailableActions needs player, habitat and the
     * restored action. updateTransitData needs the final action. units is dereferenced directly,
     * so it must not be null.
     */
    @Override
    public void loadHabitat(
            PublicHabitat habitat,
            Session session,
            GameModel serverData,
            UnitList units,
            String prefsPrefix,
            long initialTimeStamp,
            int arrivalTimeType
    ) {
        DisposableUtils.dispose(subscriptions);
        subscriptions = new CompositeDisposable();
        this.arrivalTimeType = ArrivalTimeType.fromId(arrivalTimeType);
        this.timestamp = initialTimeStamp;
        this.habitat = habitat;
        this.units = units;
        if (!units.isEmpty()) {
            this.selectedUnit = (Unit)units.getAt(0);
        }
        // A disconnected session gets a fresh Player2 so later steps still have a player object.
        this.player = session.isConnected() ? session.getPlayer() : new Player2();
        this.session = session;
        this.serverData = serverData;
        this.isOwnHabitat = player.containsHabitat(this.habitat);
        this.prefsPrefix = prefsPrefix;
        restoreSelection();
        updateAvailableActions();
        updateTransitData();
        loadArrivalTimes(player);
    }

    @Override
    public void toggleReversed() {
        final boolean currentlyReversed = !reversed.get();
        reversed.set(currentlyReversed);
        updateView();
    }

    protected abstract String getActionKeySuffix();

    protected abstract String getUnitKeySuffix();

    /**
     * The view must be a BaseArrivalTimeView; any other MvpView fails the cast.
     */
    @Override
    public void attachObserver(MvpView view) {
        setView((BaseArrivalTimeView)view);
    }

    public void setView(BaseArrivalTimeView view) {
        this.view = view;
    }

    protected void saveAction() {
        if (actionType != null) {
            preferences
                    .edit()
                    .putInt(prefsPrefix + getActionKeySuffix(), actionType.getPrefsValue())
                    .apply();
        }
    }

    /**
     * Habitat, session, the arrival map and the reversed flag are kept; subscriptions are disposed
     * so no background result arrives after the view is gone.
     */
    @Override
    public void onDestroyView() {
        view = null;
        timestamp = -1;
        player = null;
        selectedUnit = null;
        units = null;
        DisposableUtils.dispose(subscriptions);
    }

    public enum ArrivalTimeType {
        /**
         * Id 0; formats absolute times, but a zero timestamp is shown through DurationFormatter
         * instead of as a date.
         */
        ARRIVAL_TIME(StringIds.B7, 0) {
            @Override
            public String formatTime(Context context, long timeStamp) {
                return timeStamp == 0L ? DurationFormatter.format(timeStamp) : DateFormatter.format(context, BkDeviceDate.fromMillis(timeStamp));
            }

            @Override
            public String formatCandidate(Context context, HabitatCollection.ArrivalEntry candidate) {
                return DateFormatter.format(context, BkDeviceDate.fromMillis(candidate.getArrivalTime()));
            }
        },
        /**
         * Id 1; both the chosen value and each candidate's distance are shown as durations.
         */
        TRANSPORT_DURATION(StringIds.ns, 1) {
            @Override
            public String formatTime(Context context, long duration) {
                return DurationFormatter.format(duration);
            }

            @Override
            public String formatCandidate(Context context, HabitatCollection.ArrivalEntry candidate) {
                return DurationFormatter.format(candidate.getDistance());
            }
        };

        private final int mNameRes;
        private final int mId;

        ArrivalTimeType(int nameRess, int id) {
            this.mNameRes = nameRess;
            this.mId = id;
        }

        /**
         * Throws for any id other than 0 or 1; loadHabitat passes its int straight through here.
         */
        public static ArrivalTimeType fromId(int id) {
            for (ArrivalTimeType type : ArrivalTimeType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }

            throw new DumbDeveloperException("There is no timeType with given id " + id);
        }

        public int getId() {
            return mId;
        }

        public int getNameResId() {
            return mNameRes;
        }

        public abstract String formatTime(Context context, long time);

        public abstract String formatCandidate(Context context, HabitatCollection.ArrivalEntry candidate);
    }

    /**
     * Holds the set of actions allowed for the current target, rebuilt from scratch by
     * updateAvailableActions.
     */
    public static final class CyvoTix {
        private final Set available;

        {
            available = new HashSet(Type.values().length);
        }

        /**
         * Returns null when no Type has the stored value, such as the default -1.
         */
        static Type fromPrefsValue(int prefsValue) {
            for (Type type : Type.values()) {
                if (type.getPrefsValue() == prefsValue) {
                    return type;
                }
            }

            return null;
        }

        /**
         * Unlike fromPrefsValue, an unmatched menu id throws instead of returning null.
         */
        public static Type fromMenuResId(int menuId) {
            for (Type type : Type.values()) {
                if (Type.getMenuResIdOf(type) == menuId) {
                    return type;
                }
            }

            throw new DumbDeveloperException("Menu item has no matches with HabitatAction's type");
        }

        /**
         * Scans in declaration order and throws if the set is empty.
         */
        Type firstAvailable() {
            for (Type type : Type.values()) {
                if (contains(type)) {
                    return type;
                }
            }

            throw new DumbDeveloperException("No available type");
        }

        void add(Type type) {
            available.add(type);
        }

        public boolean contains(Type t) {
            return available.contains(t);
        }

        /**
         * The prefs value is what gets persisted, and the transit-type string is what
         * computeArrivals receives.
         */
        public enum Type {
            ATTACK(0, MenuIds.A3, StringIds.f2, DrawableIds.o8, "OFFENSE"),
            SUPPORT(1, MenuIds.B3, StringIds.W6, DrawableIds.s8, "DEFENSE"),
            SEND_RESOURCES(2, MenuIds.C3, StringIds.Qn, DrawableIds.y8, "TRANSPORT");

            private final int mPrefsValue;
            private final int mMenuResId;
            private final int mTitleResId;
            private final int mDrawableResId;

            @NonNull
            private final String mTransitType;

            Type(
                    int prefsValue,
                    int menuResId,
                    int titleResId,
                    int drawableResId,
                    @NonNull String transitType
            ) {
                this.mPrefsValue = prefsValue;
                this.mMenuResId = menuResId;
                this.mTitleResId = titleResId;
                this.mDrawableResId = drawableResId;
                this.mTransitType = transitType;
            }

            static int getMenuResIdOf(Type type) {
                return type.mMenuResId;
            }

            public int getDrawableResId() {
                return mDrawableResId;
            }

            public int getMenuResId() {
                return mMenuResId;
            }

            public int getPrefsValue() {
                return mPrefsValue;
            }

            public int getTitleResId() {
                return mTitleResId;
            }

            public String getTransitType() {
                return mTransitType;
            }
        }
    }
}
