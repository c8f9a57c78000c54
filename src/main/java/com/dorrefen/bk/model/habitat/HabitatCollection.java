/*
 * Holds the player's own habitats as a process-wide singleton: a display list lazily sorted by the
 * current sort config, an id index, the habitat types present, a size total and the set of
 * habitats under attack. updateHabitats reconciles the list with given ids and rebuilds the index,
 * and updateUnderAttack recomputes the attack set; these and setSortState may clear the sorted
 * flag that getHabitats checks before sorting a copy. Arrival helpers compute each habitat's
 * travel duration to a target and pick the one best matching a wanted arrival time. clear drops
 * all state and the singleton.
 */
package com.dorrefen.bk.model.habitat;

import android.util.Pair;
import android.util.SparseArray;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.map.arrivaltimefinder.ArrivalTimeFinderColorCode;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.common.model.BkDeviceDate;

import app.attack.CountryBenefitHelper;
import app.errors.BooleanUtils;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import rxutil.DisposableUtils;
import time.DurationFormatter;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the player's own habitats, indexed by id, and sorts them by the current sort config.
 */
public class HabitatCollection implements Iterable<OwnedHabitat> {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built
     * collection; clear sets it back to null.
     */
    private static volatile HabitatCollection instance;
    private static final String TAG = "Habitats";
    /**
     * The currently selected habitat in this collection.
     */
    private OwnedHabitat selected;
    /**
     * Maps the id of a habitat to the habitat.
     */
    protected SparseArray<OwnedHabitat> habitatsById = new SparseArray<>();
    /**
     * Display order of the habitats. sortAndStore replaces it with a sorted copy, updateHabitats
     * edits it in place, and clear sets it to null, which is why most readers check for null.
     */
    protected List<OwnedHabitat> habitats = new LinkedList<>();
    /**
     * Habitats counted as under attack, rebuilt by updateUnderAttack; it is also passed to the
     * sort comparator and to the isInRegion checks.
     */
    private HabitatUnderAttackSet underAttack = new HabitatUnderAttackSet();
    /**
     * This defines how the array of habitats is sorted
     */
    private HabitatSorter.HabitatSortConfig sortState = HabitatSorter.loadSortConfig();

    /**
     * True once sortAndStore has stored a sorted list; cleared when the sort config changes, when
     * updateHabitats adds ids, or when the attack set changes under sort logic 5 or 6. Removals
     * keep it, since deleting from a sorted list keeps the order.
     */
    private final AtomicBoolean sorted = new AtomicBoolean(false);
    /**
     * True only while sortAndStore runs; while it is set, getHabitats(false) returns the current
     * list instead of starting another sort.
     */
    private final AtomicBoolean sorting = new AtomicBoolean(false);
    /**
     * Public types of the registered habitats, rebuilt by registerHabitat on each updateHabitats;
     * null after clear.
     */
    private Set<PublicHabitat.Type.PublicType> typesPresent = new HashSet<>();

    /**
     * Sum of getHabitatTypeSize over the registered habitats' types, not the number of habitats;
     * size() gives that.
     */
    private int count;

    /**
     * Holds the registration stream started by updateHabitats; cleared there before each rebuild
     * and disposed by clear.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Protected, so code outside the package and subclasses gets instances only through
     * getInstance.
     */
    protected HabitatCollection() {
    }

    /**
     * Builds the ids of modifiers that apply to the habitat, passing the country-benefit ids
     * before the building ids to ArrayUtils.concatAll.
     */
    private static int[] collectModifierIds(OwnedHabitat habitat, Session session, GameModel model) {
        int[] ids1 = RegionBuildingDetails.DetailHelper.collectBuildingIds(habitat, session, model);
        int[] ids2 = CountryBenefitHelper.Companion.getCountryBenefitIds(habitat, session, model);
        return ArrayUtils.concatAll(ids2, ids1);
    }

    /**
     * Builds a new list sized for list plus ids1, copies list into it and appends the model
     * modifiers found for ids1; ids with no modifier, and every id when the model is null, add
     * nothing.
     */
    private static ModifierList addModifiers(ModifierList list, GameModel m, int[] ids1) {
        ModifierList archArmoury = new ModifierList(list.size() + ids1.length);
        archArmoury.addAllFrom(list);
        for (int id : ids1) {
            Modifier mod = m != null ? m.modifiers.findById(id) : null;
            if (mod != null) {
                archArmoury.addObject(mod);
            }
        }
        return archArmoury;
    }

    /**
     * True when the habitat can build the building with those modifiers; for an upgrade it must
     * also report that it cannot upgrade its specialization.
     */
    private static boolean canUse(OwnedHabitat habitat, GameModel m, Building building, boolean upgrade, ModifierList list) {
        return habitat.canBuild(m, building, list) && (!upgrade || !habitat.canUpgradeSpecialization());
    }

    /**
     * Emits one combined modifier list for the habitat when canUse accepts it and completes empty
     * otherwise, so createTask drops rejected habitats.
     */
    private static Observable<ModifierList> createArrivalTask(Session session, final GameModel m, final ModifierList list, final Building building, final boolean upgrade, final OwnedHabitat habitat) {
        // the modifier ids are collected only when the stream runs
        return Observable.fromCallable(() -> {
            return HabitatCollection.collectModifierIds(habitat, session, m);
        }).map(modifierIds -> {
            return addModifiers(list, m, modifierIds);
        }).filter(archModifiers -> {
            return canUse(habitat, m, building, upgrade, archModifiers);
        });
    }

    /**
     * Orders entries by travel duration, then by display name for equal durations; any exception
     * is logged and the pair treated as equal instead of propagating out of the sort.
     */
    private static int compareArrivals(ArrivalEntry e1, ArrivalEntry e2) {
        try {
            int sum = Long.compare(e1.getDistance(), e2.getDistance());
            if (sum == 0) {
                return e1.getHabitat().getDisplayName().compareTo(e2.getHabitat().getDisplayName());
            }
            return sum;
        } catch (Exception e) {
            Logger.tag("Habitats").warn(e, e.getMessage());
            return 0;
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once built, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static HabitatCollection getInstance() {
        if (instance == null) {
            synchronized (HabitatCollection.class) {
                if (instance == null) {
                    instance = new HabitatCollection();
                }
            }
        }
        return instance;
    }

    /**
     * A habitat is usable for arrivals when isInRegion accepts the current attack set;
     * sumTransitValues counts the same test.
     */
    private boolean isArrivalUsable(OwnedHabitat habitat) {
        return habitat.isInRegion(underAttack);
    }

    /**
     * Idle means neither sorted nor sorting; only then does getHabitats(false) start a sort.
     */
    private boolean isIdle() {
        return !sorted.get() && !sorting.get();
    }

    /**
     * Looks up the habitat's modifier list by getId2(); SparseArray.get yields null when the
     * habitat has none, and that null goes to isAvailable.
     */
    private static boolean matchesKnowledge(final Knowledge m, final SparseArray<ModifierList> knowledge, OwnedHabitat habitat) {
        return m.isAvailable(habitat, knowledge.get(habitat.getId2()));
    }

    /**
     * Snapshots the list so later changes to the collection don't reach the stream, then emits, in
     * list order, the habitats for which the knowledge is available; a null list gives an empty
     * result.
     */
    public Single<List<OwnedHabitat>> prepareAllArrivals(final Knowledge knowledge, final SparseArray<ModifierList> knowledgeModifiers) {
        List<OwnedHabitat> list = getList();
        List<OwnedHabitat> copy = list != null ? new ArrayList<>(list) : Collections.emptyList();
        return Observable.fromIterable(copy).filter(
                habitat -> matchesKnowledge(knowledge, knowledgeModifiers, habitat)
        ).toList();
    }

    /**
     * Reads the field directly, so no sort is triggered; habitats sharing a getId2() keep only the
     * last one, since SparseArray.put replaces.
     */
    public HabitatMap toHabitatMap() {
        List<OwnedHabitat> list = habitats;
        HabitatMap habitatMap = new HabitatMap(list != null ? list.size() : 0);
        if (list != null) {
            for (OwnedHabitat habitat : list) {
                habitatMap.putHabitat(habitat.getId2(), habitat);
            }
        }
        return habitatMap;
    }

    /**
     * Picks, among entries whose colour code is AVAILABLE, the habitat whose travel duration is
     * closest to the time left until arrivaltime. Example: arrival wanted in 600000 ms, durations
     * 540000 and 700000 give gaps 60000 and 100000, so the first wins. A tie keeps the earlier
     * entry, the shorter one in sorted input; a null arrivaltime or no available entry gives null.
     */
    private OwnedHabitat findClosestAvailable(ArrivalEntry[] entries, Unit unit,
            PublicHabitat targetHabitat, BkDeviceDate arrivaltime) {
        OwnedHabitat closestHabitat = null;
        if (arrivaltime != null) {
            // Milliseconds left until the wanted arrival; negative when that time has already
            // passed.
            long arrmillis = arrivaltime.getTime() - DurationFormatter.currentTimeMillis();
            // Only read after closestHabitat is set, so its start value of 0 never decides a
            // comparison.
            long closestArrmillis = 0;

            for (ArrivalEntry candidateEntry : entries) {
                if (candidateEntry != null) {
                    ArrivalTimeFinderColorCode colorCode = ArrivalTimeFinderColorCode
                            .getColorCode(candidateEntry.getHabitat(),
                                    targetHabitat, unit, false);
                    if (colorCode == ArrivalTimeFinderColorCode.AVAILABLE) {
                        long candidateArrmillis = candidateEntry.getDistance();
                        if (closestHabitat == null
                                || Math.abs(arrmillis - candidateArrmillis) < Math.abs(arrmillis
                                - closestArrmillis)) {
                            closestHabitat = candidateEntry.getHabitat();
                            closestArrmillis = candidateArrmillis;
                        }
                    }
                }
            }
        }
        return closestHabitat;
    }

    /**
     * Builds one entry per habitat with its travel duration in ms and its arrival timestamp, sorts
     * them by duration then name, and pairs them with findClosestAvailable's pick for arrivaltime.
     * Each habitat's knowledge modifiers come from knowledgeModifiers by getId2() and may be null.
     */
    public Pair<ArrivalEntry[], OwnedHabitat> computeArrivals(Unit unit, PublicHabitat targetHabitat,
            BkDeviceDate arrivaltime, SparseArray<ModifierList> knowledgeModifiers,
            String researchAltTransport) {

        // Uses the field, not getHabitats; its order does not matter because the entries are
        // sorted below.
        List<OwnedHabitat> habitats = this.habitats;
        ArrivalEntry[] entries = new ArrivalEntry[habitats != null ? habitats.size() : 0];
        if (habitats != null) {
            for (int j = 0; j < habitats.size(); j++) {
                OwnedHabitat ownedHabitat = habitats.get(j);
                long seconds = BuildTimeUtils.calculateUnitDuration(
                        unit,
                        ownedHabitat,
                        targetHabitat,
                        knowledgeModifiers.get(
                                ownedHabitat.getId2()),
                        researchAltTransport);
                // calculateUnitDuration gives seconds; multiplying by 1000 gives ms, so 90 s
                // becomes 90000 ms.
                long durationMillis = TimeUnit.SECONDS
                        .toMillis(1) * seconds;
                // Arrival timestamp: the clock read for this habitat plus its duration.
                long timestamp =
                        DurationFormatter.currentTimeMillis() + durationMillis;
                entries[j] = new ArrivalEntry(ownedHabitat,
                        durationMillis, timestamp);
            }
        }
        Arrays.sort(entries, (e1, e2) -> compareArrivals(e1, e2));

        OwnedHabitat closestHabitat = findClosestAvailable(entries, unit,
                targetHabitat, arrivaltime);
        return Pair.create(entries, closestHabitat);
    }

    /**
     * With refresh false, returns the stored list as it is once sorted or while a sort is running;
     * otherwise sorts a copy and stores it. A null list is returned as null. Sorting a copy means
     * a sort never reorders a list a caller already holds.
     */
    public List<OwnedHabitat> getHabitats(boolean refresh) {
        if (!refresh && !isIdle() || habitats == null) {
            return habitats;
        }
        return sortAndStore(new ArrayList<>(habitats));
    }

    /**
     * True when any fortress, city or metropolis centre habitat has the target among its fortress
     * expansions. getHabitat(i) goes through getHabitats(false) on each pass, so the first call
     * may sort the list.
     */
    public boolean hasCenterNear(PublicHabitat targetHabitat) {
        for (int i = 0; i < size(); i++) {
            OwnedHabitat habitat = getHabitat(i);
            if (habitat != null) {
                if (PublicHabitat.Type.FORTRESS_CENTER.equals(habitat.getType()) ||
                        PublicHabitat.Type.CITY_CENTER.equals(habitat.getType()) ||
                        PublicHabitat.Type.METROPOLIS_CENTER.equals(habitat.getType())) {
                    if (habitat.getFortressExpansions().containsHabitat(targetHabitat)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sort the list with habitats based on current sort state.
     */
    private List<OwnedHabitat> sortAndStore(List<OwnedHabitat> habitats) {
        // The lock keeps two sorts from storing their results at once, while the flags are atomics
        // so getHabitats reads them without it. The given list is sorted in place.
        synchronized (this) {
            // without a selected habitat, sort logic 4 leaves the list as it is
            if (selected == null && sortState != null && sortState.getLogic() == 4) {
                // The list is returned but neither stored nor marked sorted, so a later
                // getHabitats(false) with sorted still false tries again.
                return habitats;
            }
            try {
                sorting.set(true);
                try {
                    if (sortState != null) {
                        // A null attack set, as after clear, is replaced by an empty one so the
                        // comparator always gets a set; a null sort config skips sorting but the
                        // list is still stored.
                        Collections.sort(habitats, HabitatSorter.getComparator(selected, underAttack != null ? underAttack : new HabitatUnderAttackSet(), sortState));
                    }
                } catch (IllegalArgumentException e) {
                    Logger.tag(TAG).error(e, e.getMessage());
                }
                //  assign and update
                this.habitats = habitats;
                this.sorted.set(true);
            } finally {
                // Runs in finally so the flag is reset even if storing throws, and getHabitats
                // never sees a sort as running forever.
                sorting.set(false);
            }
        }
        return habitats;
    }

    /**
     * Only a different config is saved and clears the sorted flag; setting an equal config keeps
     * the current order without a resort.
     */
    public void setSortState(HabitatSorter.HabitatSortConfig sortState) {
        if (this.sortState == null || !this.sortState.equals(sortState)) {
            HabitatSorter.saveSortConfig(sortState);
            this.sortState = sortState;
            sorted.set(false);
        }
    }

    /**
     * Updates the collection so that it holds the habitats with the given ids.
     * @param ownedHabitatIds the habitat ids
     */
    public void updateHabitats(Database database, final int[] ownedHabitatIds) {
        // Ids still to be added: ids of habitats already held are taken out, whatever remains is
        // new. Example: held [1,2,3], ids [2,3,4]: 1 is removed, 4 remains and is appended, and
        // sorted becomes false; ids [2,3] would only remove 1 and leave sorted as it was.
        List<Integer> idIntList = new ArrayList<>(Ints.asList(ownedHabitatIds));
        // Iterates a copy so habitats can be removed from this.habitats inside the loop without a
        // ConcurrentModificationException.
        List<OwnedHabitat> habitats = this.habitats != null ? new ArrayList<>(this.habitats) : new ArrayList<>();
        for (OwnedHabitat habitat : habitats) {
            // Declared Integer so remove(Object) removes the id by value; an int would call
            // remove(int) and drop the element at that index.
            Integer habitatId = habitat.getId2();
            if (idIntList.contains(habitatId)) {
                idIntList.remove(habitatId);
            } else {
                //  must have been removed
                this.habitats.remove(habitat);
            }
        }

        // New ids are looked up in the database and appended at the end; without a database, or
        // when the database has no habitat for an id, that id is not added, though it still clears
        // the sorted flag.
        if (database != null) {
            for (Integer habitatIdInt : idIntList) {
                PublicHabitat habitat = database.getPublicHabitat(habitatIdInt);
                if (habitat != null) {
                    this.habitats.add((OwnedHabitat) habitat);
                }
            }
        }
        //  mark that we are no longer sorted
        sorted.set(sorted.get() && idIntList.isEmpty());
        // Supplies the per-type sizes that registerHabitat adds into count.
        DefaultValues values = GameSession2.getInstance().getDefaultValues();

        //  clear all the rest
        if (typesPresent != null) {
            this.typesPresent.clear();
        }
        if (this.habitatsById != null) {
            this.habitatsById.clear();
        }
        // Restarts at 0 because registerHabitat adds to it for every habitat.
        count = 0;

        // Clears the previous registration stream before starting a new one over a snapshot of the
        // list. With no scheduler given, fromIterable emits on this thread, so the index, types
        // and count are rebuilt before this method returns; an error from registerHabitat is
        // reported through logError and ends the stream.
        DisposableUtils.clear(subscriptions);
        subscriptions.add(Observable.fromIterable(new ArrayList<>(this.habitats)).subscribe(item -> {
            registerHabitat(values, item);
        }, HabitatCollection::logError));
    }

    /**
     * Recomputes the attack set from the response's ids plus the habitats' own data, and replaces
     * the stored set only at the end.
     */
    public void updateUnderAttack(BkServerResponse response) {
        HabitatUnderAttackSet underAttack;
        int[] habitatsUnderAttack = response.habitatUnderAttackArray;
        if (habitatsUnderAttack == null) {
            underAttack = new HabitatUnderAttackSet();
        } else {
            underAttack = new HabitatUnderAttackSet(habitatsUnderAttack);
        }

        if (habitats != null) {
            for (OwnedHabitat h : habitats) {
                //next battle date
                BkDeviceDate date = h.getNextBattleDate();
                if (date != null) {
                    // Only a battle date still in the future counts as an attack.
                    if (BkDeviceDate.now().before(date)) {
                        underAttack.add(h);
                    }
                }
                HabitatUnitList localArmies = h.getLocalUnitGroups();
                if (localArmies != null) {
                    for (HabitatUnitGroup armyGroup : localArmies) {
                        if (2 == armyGroup.getBattleType()) {
                            PublicHabitat targetHabitat = armyGroup.getTargetHabitat();
                            underAttack.add(targetHabitat);
                        }
                    }
                }
                // Adds the habitat itself once when any of its local groups has battle type 2; the
                // break stops after the first match.
                HabitatUnitList resultArmies = h.getLocalUnitGroups();
                if (resultArmies != null) {
                    for (HabitatUnitGroup armyGroup : resultArmies) {
                        if (2 == armyGroup.getBattleType()) {
                            underAttack.add(h);
                            break;
                        }
                    }
                }
            }
        }
        // sort logics 5 and 6 depend on the habitats under attack
        if (sortState != null) {
            // An equal set, compared with equals, keeps the current order; a different one clears
            // sorted so the next getHabitats call resorts.
            if (sortState.getLogic() == 5 || sortState.getLogic() == 6) {
                sorted.set(sorted.get() && underAttack.equals(this.underAttack));
            }
        }
        //remember
        this.underAttack = underAttack;
    }

    /**
     * Get the habitat using the sort config stored in this collection.
     */
    public OwnedHabitat getHabitat(int position) {
        // May trigger a sort; an out-of-range position throws IndexOutOfBoundsException from
        // List.get, and null comes back only when the list is null.
        List<OwnedHabitat> list = getHabitats(false);
        if (list != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    /**
     * Disposes the subscriptions and drops every field, including the singleton, so getInstance
     * builds a fresh collection next time; a reference kept from before now reports size 0, no
     * types, no ids and an empty attack set.
     */
    public void clear() {
        DisposableUtils.dispose(subscriptions);
        typesPresent = null;
        habitatsById = null;
        habitats = null;
        underAttack = null;
        sortState = null;
        instance= null;
    }

    private static void logError(Throwable throwable) {
        Logger.tag(TAG).report(throwable);
    }

    /**
     * Collects the same cases as the first two checks of updateUnderAttack, future battle dates
     * and targets of battle-type-2 local groups, but into a list, so one habitat can appear more
     * than once, and without the response's ids.
     */
    public List<PublicHabitat> getPendingHabitats() {
        List<PublicHabitat> list = new ArrayList<>();
        if (habitats != null) {
            for (OwnedHabitat h : habitats) {
                //next battle date
                BkDeviceDate date = h.getNextBattleDate();
                if (date != null) {
                    if (BkDeviceDate.now().before(date)) {
                        list.add(h);
                    }
                }
                HabitatUnitList localArmies = h.getLocalUnitGroups();
                if (localArmies != null) {
                    for (HabitatUnitGroup armyGroup : localArmies) {
                        if (armyGroup.getBattleType() == 2) {
                            list.add(armyGroup.getTargetHabitat());
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Gathers every habitat's local unit groups through filterNotTypeTwo; the flag passed is true
     * only for a habitat whose getId2() equals playerId.
     */
    public HabitatUnitList collectUnits(int playerId) {
        HabitatUnitList allUnits = new HabitatUnitList();
        if (habitats != null) {
            for (OwnedHabitat habitat : habitats) {
                boolean filterByPlayer = playerId == habitat.getId2();
                HabitatUnitList playerUnits = habitat.getLocalUnitGroups().filterNotTypeTwo(playerId, filterByPlayer);
                allUnits.addAll(playerUnits);
            }
        }
        return allUnits;
    }

    /**
     * Gathers, from each habitat's remote unit groups, those that filterTypeTwo keeps for
     * playerId; habitats with no remote groups are skipped. collectMovements does the same with
     * filterNotTypeTwo.
     */
    public HabitatUnitList collectTransits(int playerId) {
        final HabitatUnitList allTransits = new HabitatUnitList();
        if (habitats != null) {
            for (OwnedHabitat habitat : habitats) {
                HabitatUnitList localUnits = habitat.getRemoteUnitGroups();
                if (localUnits != null) {
                    HabitatUnitList filteredTransits = localUnits.filterTypeTwo(playerId, false);
                    allTransits.addAll(filteredTransits);
                }
            }
        }
        return allTransits;
    }

    public HabitatUnitList collectMovements(int playerId) {
        final HabitatUnitList allMovements = new HabitatUnitList();
        if (habitats != null) {
            for (OwnedHabitat habitat : habitats) {
                HabitatUnitList localUnits = habitat.getRemoteUnitGroups();
                if (localUnits != null) {
                    HabitatUnitList filteredTransits = localUnits.filterNotTypeTwo(playerId, false);
                    allMovements.addAll(filteredTransits);
                }
            }
        }
        return allMovements;
    }

    /**
     * TreeSet gives ascending ids without duplicates. Only each habitat's first local unit group
     * is read, and only when it holds at least one unit.
     */
    public Set<Integer> collectResourceIds() {
        Set<Integer> allResourceIds = new TreeSet<>();
        if (habitats != null)
            for (OwnedHabitat h : habitats) {
                HabitatUnitGroup group = h.getLocalUnitGroups().getFirst();
                if (group != null) {
                    if (group.getUnitCount() > 0) {
                        allResourceIds.addAll(Ints.asList(group.getUnitIds()));
                    }
                }
            }
        return allResourceIds;
    }

    /**
     * SparseArray.append is fastest for rising ids but falls back to an ordered put when an id is
     * not larger than the last key, so any order works.
     */
    private void registerHabitat(DefaultValues values, OwnedHabitat habitat) {
        PublicHabitat.Type.PublicType type = habitat.getPublicType();
        typesPresent.add(type);
        habitatsById.append(habitat.getId2(), habitat);
        count += values.getHabitatTypeSize(type);
    }

    public int getCount() {
        return count;
    }

    /**
     * After clear the field is null, so an empty set is returned instead.
     */
    public HabitatUnderAttackSet getUnderAttack() {
        return underAttack != null ? underAttack : new HabitatUnderAttackSet();
    }

    /**
     * Selects the habitat that lies the given number of positions away from the given one.
     * @param habitat the habitat to get neighbor of
     * @param direction direction
     */
    public OwnedHabitat selectNeighbor(OwnedHabitat habitat, int direction) {
        // Moves direction steps from the habitat in the current list order, wrapping at the end,
        // and makes the result the selected habitat. Example: with 5 habitats, index 4 and
        // direction 1 give 0; index 0 and direction -1 give remainder -1, which maps to the last
        // index 4, as does any negative remainder. A habitat not in the list, or a null list,
        // selects and returns null.
        int index = habitats != null ? habitats.indexOf(habitat) : -1;

        OwnedHabitat other = null;
        if (index >= 0) {
            index = (index + direction) % habitats.size();
            index = index >= 0 ? index : habitats.size() - 1;
            other = habitats.get(index);
        }
        selected = other;
        return other;
    }

    /**
     * Adds BooleanUtils.toInt of each isInRegion(underAttack) result over the habitats returned by
     * the iterator.
     */
    public int sumTransitValues() {
        int total = 0;
        for (OwnedHabitat habitat : this) {
            total += BooleanUtils.toInt(habitat.isInRegion(underAttack));
        }
        return total;
    }

    /**
     * Runs createArrivalTask for each habitat of a snapshot and gathers the accepted modifier
     * lists; rejected habitats leave no entry, so a result index does not match a habitat
     * position.
     */
    public Single<List<ModifierList>> createTask(Building building, ModifierList modifiers, GameModel model, Session session, boolean upgrading) {
        List<OwnedHabitat> list = getList();
        List<OwnedHabitat> copy = list != null ? new ArrayList<>(list) : Collections.emptyList();
        return Observable.fromIterable(copy)
                .flatMap(habitat -> createArrivalTask(session, model, modifiers, building, upgrading, habitat))
                .toList();
    }

    public List<OwnedHabitat> getList() {
        return habitats;
    }

    public boolean hasPlayerHabitat() {
        // True when some habitat in the list has attacking units, as tested through
        // ArrayUtils.anyMatch.
        return ArrayUtils.anyMatch(getList(), habitat -> ((OwnedHabitat) habitat).hasAttackingUnits());
    }

    public boolean hasUsableHabitat() {
        return ArrayUtils.anyMatch(getList(), habitat -> isArrivalUsable((OwnedHabitat) habitat));
    }

    /**
     * Maps the numeric id to a PublicType with fromId before the lookup; false after clear.
     */
    public boolean hasType(int type) {
        return typesPresent != null && typesPresent.contains(PublicHabitat.Type.PublicType.fromId(type));
    }

    public boolean hasTypeOf(PublicHabitat.Type.PublicType type) {
        return typesPresent != null && typesPresent.contains(type);
    }

    public void setSelected(OwnedHabitat habitat) {
        selected = habitat;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Walks the list held at this moment; a later sort stores a new list and leaves an open
     * iterator on the old one.
     */
    @Override
    public Iterator<OwnedHabitat> iterator() {
        return new HabitatIterator(getList());
    }

    public boolean hasHabitatId(int habitatId) {
        return findById(habitatId) != null;
    }

    public boolean containsHabitat(PublicHabitat habitat) {
        return habitat != null && hasHabitatId(habitat.getId2());
    }

    /**
     * Uses the id index rebuilt by updateHabitats, not the list; null after clear or for an
     * unknown id.
     */
    public OwnedHabitat findById(int habitatId) {
        return habitatsById == null ? null : habitatsById.get(habitatId);
    }

    public int size() {
        return habitats != null ? habitats.size() : 0;
    }

    /**
     * Index-based iterator over a possibly null list: position starts at -1, hasNext checks that
     * an element follows it, and next advances, then reads. A null list is empty, and remove is
     * unsupported.
     */
    private static final class HabitatIterator implements Iterator<OwnedHabitat> {
        private final List<OwnedHabitat> list;
        private int position;

        @Override
        public OwnedHabitat next() {
            if (list != null && hasNext()) {
                ++position;
                return list.get(position);
            }
            throw new NoSuchElementException();
        }

        private HabitatIterator(List<OwnedHabitat> list1) {
            this.list = list1;
            position = -1;
        }

        @Override
        public boolean hasNext() {
            return list != null && list.size() - 1 > position;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove is not supported");
        }
    }

    /**
     * One habitat's arrival data from computeArrivals: distance is the travel duration in ms,
     * arrivalTime the clock time plus that duration. The colour code starts null from the
     * three-argument constructor and is set later through setColorCode.
     */
    public static class ArrivalEntry {

        private final OwnedHabitat habitat;
        private final long arrivalTime;
        private final long distance;
        private ArrivalTimeFinderColorCode colorCode;

        ArrivalEntry(OwnedHabitat h, long distance, long arrivalTime) {
            this(h, null, distance, arrivalTime);
        }

        ArrivalEntry(OwnedHabitat h, ArrivalTimeFinderColorCode status, long distance,
                long arrivalTime) {
            habitat = h;
            this.distance = distance;
            this.arrivalTime = arrivalTime;
            colorCode = status;
        }

        public ArrivalTimeFinderColorCode getColorCode() {
            return colorCode;
        }

        public OwnedHabitat getHabitat() {
            return habitat;
        }

        public long getArrivalTime() {
            return arrivalTime;
        }

        public long getDistance() {
            return distance;
        }

        public void setColorCode(ArrivalTimeFinderColorCode colorCode) {
            this.colorCode = colorCode;
        }
    }
}
