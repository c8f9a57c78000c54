/*
 * Holds the full state of a habitat the current player owns. That state is its resources, building
 * keys, knowledge ids, habitat type, transit counters and several dates, plus provider-backed
 * lists: building queue, local and remote unit groups, transits, unit orders, missions, knowledge
 * orders, buffs, upgrade orders and fortress expansions. updateFromServer copies fields from a
 * BkServerHabitat, and refreshProviders passes the key arrays of that server object to the
 * providers, whose resolvers look each key up in the Database. The query methods combine this
 * state with the shared game model from GameSession2 to decide what the habitat can build, train,
 * afford, start or restock. Equality and hash codes depend only on getId2.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.GameSession2;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.model.collections.BuildingList;
import app.model.collections.GameModel;
import app.model.collections.MissionList;
import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.model.collections.SortedUpgradeList;

import artifacts.BaseBuilder;

import extraction.ExtractionContext;

import dialog.DialogArgs;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.BuildingKeyList;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.provider.ListProvider;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerResource;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.collections.SortedIntSet;
import com.dorrefen.common.model.BkDeviceDate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getType is overridden to return the type2 field, so the type and upgrade checks here follow the
 * type kept by updateFromServer rather than anything PublicHabitat stores.
 */
public class OwnedHabitat extends PublicHabitat {

    private BkDeviceDate creationDate;

    /**
     * Starts as an empty map so getResources never returns null before the first server update.
     * updateFromServer replaces it with a freshly built map instead of merging into it.
     */
    private HabitatResourceMap resources = new HabitatResourceMap(0);

    private BuildingKeyList buildings = new BuildingKeyList();

    /**
     * Starts as an empty array and is replaced only when the server sends habitatKnowledgeIdArray.
     * isUnitLocked and hasKnowledge treat a null or empty array as holding no knowledge at all.
     */
    private int[] knowledgeIds = new int[0];

    /**
     * Defaults to BASE until a server update carries a habitatType index inside the range of
     * PublicHabitat.Type values. isUpgradeForType and findUpgrade read this field directly.
     */
    private Type type2 = Type.BASE;

    /**
     * Last non-negative transit count the server sent. getActiveTransits compares it with the size
     * of the cached transit list to decide whether that list is stale.
     */
    private int transitCount = 0;

    private BkDeviceDate nextTransitArrivalDate;

    private boolean isAggressor;

    private BkDeviceDate nextLegalRestockDate;

    private BkDeviceDate nextAttackDate;

    private int restockResourcesCooldown;

    /**
     * Set from outside through setRestockDate. getRestockDate clears it once it is no longer in
     * the future, so it never reports a past restock date.
     */
    private BkDeviceDate restockDate;

    private BkDeviceDate hireArchitectOfferExpirationDate;
    private BkDeviceDate hireUpgradeArchitectOfferExpirationDate;

    /**
     * Resolves the building upgrade keys of the server habitat into a sorted BuildingList of
     * UpgradableBuildingOrder entries. getBuildingQueue casts the provider's value back to that
     * list type.
     */
    private final ListProvider buildingQueue = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        public com.dorrefen.bk.model.habitat.BuildingList resolveValues(Database db, String[] keys) {
            if (keys != null && db != null) {
                com.dorrefen.bk.model.habitat.BuildingList buildingList = db.getHabitatBuildingUpgrades(keys);
                // Queue order comes from sort, so index 0 is the first order in that sort.
                buildingList.sort();
                return buildingList;
            }
            // A missing key array or database gives an empty list, so callers such as
            // getBuildingName can test isEmpty without a null check.
            return new com.dorrefen.bk.model.habitat.BuildingList(0);
        }

        @Override
        public Class getType() {
            return UpgradableBuildingOrder.class;
        }
    });
    /**
     * Resolves local unit keys into HabitatUnitGroup entries. Keys that the database does not know
     * are skipped rather than producing empty groups.
     */
    private final ListProvider localUnitGroups = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        public HabitatUnitList resolveValues(Database db, String[] keys) {
            HabitatUnitList habitatUnitList;
            // Units are grouped by HabitatUnitGroup.keyFor, so several server units of the same
            // kind merge into one group; the list keeps groups in the order their first unit
            // appeared.
            if (keys == null || db == null || keys.length == 0) {
                habitatUnitList = new HabitatUnitList(0);
            } else {
                habitatUnitList = new HabitatUnitList(keys.length);
                Map<Object, HabitatUnitGroup> unitGroupByUnitType = new HashMap<>();
                for (String key : keys) {
                    BkServerHabitatUnit serverHabitatUnit = db.getHabitatUnit(key);
                    if (serverHabitatUnit != null) {
                        HabitatUnitGroup habitatUnitGroup;
                        // Example: keys a, b and c where a and c share the same keyFor value
                        // produce two groups. The first group is created for a and updated again
                        // with c; the second group holds only b.
                        if (!unitGroupByUnitType.containsKey(HabitatUnitGroup.keyFor(serverHabitatUnit))) {
                            habitatUnitGroup = new HabitatUnitGroup();
                            unitGroupByUnitType.put(HabitatUnitGroup.keyFor(serverHabitatUnit), habitatUnitGroup);
                            habitatUnitList.add(habitatUnitGroup);
                        }
                        else {
                            habitatUnitGroup = unitGroupByUnitType.get(HabitatUnitGroup.keyFor(serverHabitatUnit));
                        }
                        habitatUnitGroup.update(db, serverHabitatUnit);
                    }
                }
            }
            return habitatUnitList;
        }

        @Override
        public Class getType() {
            return BkServerHabitatUnit.class;
        }
    });
    /**
     * Resolves the remote unit keys with the same grouping rule as the local groups.
     * getAvailableUnitCount subtracts these remote amounts per unit type.
     */
    private final ListProvider remoteUnitGroups = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        public HabitatUnitList resolveValues(Database db, String[] keys) {
            HabitatUnitList habitatUnitList;
            if (keys == null || db == null || keys.length == 0) {
                habitatUnitList = new HabitatUnitList(0);
            } else {
                habitatUnitList = new HabitatUnitList(keys.length);
                Map<Object, HabitatUnitGroup> unitGroupByUnitType = new HashMap<>();
                for (String key : keys) {
                    BkServerHabitatUnit serverHabitatUnit = db.getHabitatUnit(key);
                    if (serverHabitatUnit != null) {
                        HabitatUnitGroup habitatUnitGroup;
                        if (!unitGroupByUnitType.containsKey(HabitatUnitGroup.keyFor(serverHabitatUnit))) {
                            habitatUnitGroup = new HabitatUnitGroup();
                            unitGroupByUnitType.put(HabitatUnitGroup.keyFor(serverHabitatUnit), habitatUnitGroup);
                            habitatUnitList.add(habitatUnitGroup);
                        }
                        else {
                            habitatUnitGroup = unitGroupByUnitType.get(HabitatUnitGroup.keyFor(serverHabitatUnit));
                        }
                        habitatUnitGroup.update(db, serverHabitatUnit);
                    }
                }
            }
            return habitatUnitList;
        }

        @Override
        public Class getType() {
            return BkServerHabitatUnit.class;
        }
    });
    /**
     * Resolves transit keys into a TransitList, skipping keys that the database no longer holds.
     * getActiveTransitList later filters the result by arrival time.
     */
    private final ListProvider transits = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        public TransitList resolveValues(Database db, String[] keys) {
            return keys != null && db != null ? collectTransits(db, keys) : new TransitList(0);
        }

        @Override
        public Class getType() {
            return Transit.class;
        }

        private TransitList collectTransits(Database db, String[] keys) {
            TransitList transitList = new TransitList(keys.length);
            for (String key : keys) {
                Transit transit = db.getTransit(key);
                if (transit != null) {
                    transitList.add(transit);
                }
            }
            return transitList;
        }
    });
    /**
     * Resolves queued unit orders. getAvailableUnitCount adds up their amounts per unit type, and
     * canQueueUnits passes their count to the default-value limits.
     */
    private final ListProvider unitOrders = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        public HabitatUnitOrderList resolveValues(Database db, String[] keys) {
            HabitatUnitOrderList habitatUnitOrderList;
            if (keys == null || db == null) {
                habitatUnitOrderList = new HabitatUnitOrderList(0);
            } else {
                habitatUnitOrderList = new HabitatUnitOrderList(keys.length);
                for (String key : keys) {
                    HabitatUnitOrder habitatUnitOrder = db.getUnitOrder(key);
                    if (habitatUnitOrder != null) {
                        habitatUnitOrderList.add(habitatUnitOrder);
                    }
                }
            }
            return habitatUnitOrderList;
        }

        @Override
        public Class getType() {
            return HabitatUnitOrder.class;
        }
    });

    /**
     * Resolves running mission records. getAvailableUnitCount reads each record's mission and
     * subtracts its unitConsumption for the unit being checked.
     */
    private final ListProvider missions = new ListProvider(new ListProvider.StringArrayResolver() {

            @Override
            public com.dorrefen.bk.model.habitat.MissionList resolveValues(Database db, String[] keys) {
                com.dorrefen.bk.model.habitat.MissionList missionList;
                if (keys == null || db == null) {
                    missionList = new com.dorrefen.bk.model.habitat.MissionList(0);
                } else {
                    missionList = new com.dorrefen.bk.model.habitat.MissionList(keys.length);
                    for (String key : keys) {
                        MissionRecord record = db.getHabitatMission(key);
                        if (record != null)
                            missionList.add(record);
                    }
                }
                return missionList;
            }

            @Override
            public Class getType() {
                return MissionRecord.class;
            }
        });

    /**
     * Knowledge orders are resolved as HabitatKnowledgeOrder objects but stored in a
     * HabitatUpgradeList. canUseSpecialization uses the size of this list as the current queue
     * length.
     */
    private final ListProvider knowledgeOrders = new ListProvider(new ListProvider.StringArrayResolver() {

            @Override
            public HabitatUpgradeList resolveValues(Database db, String[] keys) {
                HabitatUpgradeList habitatUpgradeList;
                if (keys == null || db == null) {
                    habitatUpgradeList = new HabitatUpgradeList(0);
                } else {
                    habitatUpgradeList = new HabitatUpgradeList(keys.length);
                    for (String key : keys) {
                        HabitatKnowledgeOrder habitatKnowledgeOrder = db.getKnowledgeOrder(key);
                        if (habitatKnowledgeOrder != null) {
                            habitatUpgradeList.add(habitatKnowledgeOrder);
                        }
                    }
                }
                return habitatUpgradeList;
            }

            @Override
            public Class getType() {
                return HabitatKnowledgeOrder.class;
            }
        });

    /**
     * Buffs are kept in a plain list rather than a model list. findBuffById searches it linearly
     * by each buff's primaryKey.
     */
    private final ListProvider buffs = new ListProvider(new ListProvider.StringArrayResolver() {

        @Override
        public List<HabitatBuff> resolveValues(Database db, String[] keys) {
            List<HabitatBuff> habitatBuffs;
            if (keys == null || db == null) {
                habitatBuffs = new ArrayList<>(0);
            } else {
                habitatBuffs = new ArrayList<>(keys.length);
                for (String key : keys) {
                    HabitatBuff habitatBuff = db.getHabitatBuff(key);
                    if (habitatBuff != null) {
                        habitatBuffs.add(habitatBuff);
                    }
                }
            }
            return habitatBuffs;
        }

        @Override
        public Class getType() {
            return HabitatBuff.class;
        }
    });

    /**
     * Resolves habitat upgrade orders into ConstructionJob entries. findActiveUpgradeOrder and
     * hasPendingUpgrade read this list.
     */
    private final ListProvider upgradeOrders = new ListProvider(new ListProvider.StringArrayResolver() {
        @Override
        public MissionListBase resolveValues(Database db, String[] keys) {
            MissionListBase missionListBase;
            if (keys == null || db == null) {
                missionListBase = new MissionListBase(0);
            } else {
                missionListBase = new MissionListBase(keys.length);
                for (String key : keys) {
                    ConstructionJob constructionJob = db.getHabitatUpgradeOrder(key);
                    if (constructionJob != null) {
                        missionListBase.add(constructionJob);
                    }
                }
                // Only a resolved list is sorted; the empty fallback list needs no order.
                missionListBase.sort();
            }
            return missionListBase;
        }

        @Override
        public Class getType() {
            return ConstructionJob.class;
        }
    });

    /**
     * Maps each fortress expansion id to its PublicHabitat. Ids that getPublicHabitat cannot
     * resolve are left out of the map.
     */
    private final IdArrayProvider fortressExpansions = new IdArrayProvider(new IdArrayProvider.Loader() {
        @Override
        public HabitatMap resolveIds(Database db, int[] ids) {
            HabitatMap habitatMap;
            if (ids == null || db == null) {
                habitatMap = new HabitatMap(0);
            } else {
                habitatMap = new HabitatMap(ids.length);
                for (int id : ids) {
                    PublicHabitat habitat = db.getPublicHabitat(id);
                    if (habitat != null) {
                        habitatMap.putHabitat(id, habitat);
                    }
                }
            }
            return habitatMap;
        }

        @Override
        public Class getType() {
            return PublicHabitat.class;
        }
    });

    /**
     * Each habitat type accepts exactly one upgrade identifier, forming the chain BASE,
     * FORTRESS_CENTER, FORTRESS, CITY_CENTER, CITY, METROPOLIS_CENTER. Any other type, or any
     * other identifier, returns false, so findUpgrade finds nothing for it.
     */
    private boolean isUpgradeForType(Type habitatType, HabitatUpgrade upgrade) {
        if (Type.BASE.equals(habitatType) && "FortressCenter".equals(upgrade.identifier)) {
            return true;
        }
        else if (Type.FORTRESS_CENTER.equals(habitatType) && "FortressConstruction".equals(upgrade.identifier)) {
            return true;
        }
        else if (Type.FORTRESS.equals(habitatType) && "CityCenter".equals(upgrade.identifier)) {
            return true;
        }
        else if (Type.CITY_CENTER.equals(habitatType) && "CityConstruction".equals(upgrade.identifier)) {
            return true;
        }
        else if (Type.CITY.equals(habitatType) && "MetropolisCenter".equals(upgrade.identifier)) {
            return true;
        }
        else if (Type.METROPOLIS_CENTER.equals(habitatType) && "MetropolisConstruction".equals(upgrade.identifier)) {
            return true;
        }
        return false;
    }

    /**
     * A null upgrade returns false, so findActiveUpgradeOrder can pass a failed findById lookup
     * straight in. The six identifiers are the same ones that isUpgradeForType accepts.
     */
    private boolean isFortressOrCityUpgrade(HabitatUpgrade upgrade) {
        return upgrade != null && ("FortressConstruction".equals(upgrade.identifier) ||
                "FortressCenter".equals(upgrade.identifier) ||
                "CityConstruction".equals(upgrade.identifier) ||
                "CityCenter".equals(upgrade.identifier) ||
                "MetropolisConstruction".equals(upgrade.identifier) ||
                "MetropolisCenter".equals(upgrade.identifier));
    }

    /**
     * Keeps only those missions of source that also appear among the missions offered by this
     * habitat's buildings, in the order they have in source.
     */
    private MissionList filterAvailableMissions(MissionList source) {
        AbstractModelList curativeAvailableMissions = getBuildingMissionsModel();
        MissionList resultList = new MissionList();
        for (Mission mission : (Iterable<Mission>) source)
            if (curativeAvailableMissions.containsObject(mission))
                resultList.addObject(mission);

        return resultList;
    }

    /**
     * Whether a unit is locked: either a required knowledge is missing or no building
     * of this habitat produces it.
     *
     * @param unit unit to check
     * @param mineIndices production indices passed to the buildings
     * @return true if it cannot be produced
     */
    private boolean isUnitLocked(Unit unit, int[] mineIndices) {
        // Check knowledge requirements
        if (unit.requiredKnowledgeArray != null && unit.requiredKnowledgeArray.length > 0)
            for (int requiredKnowledgeId : unit.requiredKnowledgeArray) {
            // Every required knowledge id must be present in knowledgeIds. The first missing id
            // locks the unit, and so does an empty or null knowledge array whenever any knowledge
            // is required.
            if (getKnowledgeIds() == null || getKnowledgeIds().length == 0
                    || !ArrayUtils.contains(getKnowledgeIds(), requiredKnowledgeId))
                return true;
        }

        // Check building requirements
        GameModel model = GameSession2.getInstance().getGameState();
        // General: check if there is a building that builds this unit
        for (int i = 0; i < buildings.size(); i++) {
            // The unit is unlocked as soon as one building of this habitat lists its primaryKey
            // among the unit factories returned for mineIndices. Building keys unknown to the
            // model are skipped.
            int key = buildings.getBuildingIndex(i);
            int[] production = null;
            Building building = (Building) model.buildingList.findById(key);
            if (building != null)
                production = building.getUnitFactories(mineIndices);
            if (production != null && ArrayUtils.contains(production, unit.primaryKey))
                return false;
        }
        // Reached when no building produces the unit, which includes a habitat with no buildings
        // at all.
        return true;
    }

    /**
     * Gathers getBuildingMissions for each building of the habitat in turn. Each of those lists
     * has already been filtered by player-owned missions and sorted.
     */
    private MissionList getBuildingMissionsModel() {
        MissionList missions = new MissionList();
        AbstractModelList buildingObjects = getBuildings().filterBuildings(GameSession2.getInstance().getGameState().buildingList);
        if (buildingObjects != null) {
            for (Building building : (Iterable<Building>) buildingObjects) {
                for (Mission mission : (Iterable<Mission>) getBuildingMissions(building))
                    missions.addObject(mission);
            }
        }
        return missions;
    }

    /**
     * Selects the missions that are available from this habitat's buildings and can be
     * executed together with the missions accepted before them.
     * @param allMissions missions to choose from
     * @return the executable missions
     */
    public MissionList selectExecutableMissions(MissionList allMissions) {
        // Missions not offered by this habitat's buildings are dropped first. The remaining list
        // is also what canStart receives as its pool of valid missions.
        MissionList validMissions = filterAvailableMissions(allMissions);
        MissionList resultList = new MissionList();
        Set<Integer> alreadyAcceptedIds = new HashSet<>();
        // Occurrence groups are visited from the last index of Mission.Occurrence.BY_VALUE down to
        // the first, and missions inside each group from last to first. Missions accepted earlier
        // are added to alreadyAcceptedIds, which canStart sees for every later mission, so
        // changing this order can change which missions are selected.
        for (int repeatOption = Mission.Occurrence.BY_VALUE.size() - 1; repeatOption >= 0; repeatOption--) {
            AbstractModelList missionsWithOccurrence = validMissions.filterByOccurrence(
                    Mission.Occurrence.BY_VALUE.valueAt(repeatOption));
            if (missionsWithOccurrence.isEmpty())
                continue;
            for (int i = missionsWithOccurrence.size() - 1; i >= 0; i--) {
                Mission mission = (Mission) missionsWithOccurrence.getAt(i);
                // Only a mission that canStart accepts is added, and its key is recorded at once
                // so that the checks for following missions include it.
                if (mission.canStart(this, validMissions, alreadyAcceptedIds)) {
                    resultList.addObject(mission);
                    alreadyAcceptedIds.add(mission.primaryKey);
                }
            }
        }
        return resultList;
    }

    /**
     * Computes how many units of a certain type the habitat can afford with its
     * resources and, if the unit needs one, its volume resource.
     *
     * @param unit Unit for which to calculate the maximum.
     * @param modifiers Modifiers applied to the unit costs.
     * @param mineIndices Production indices passed to the buildings when checking
     *                    whether they produce this unit.
     * @return Maximum number of units of this type the habitat can afford, 0 if the unit is locked.
     */
    public int getMaxTrainableUnits(Unit unit, ModifierList modifiers, int[] mineIndices) {
        // -1 means no limit has been found yet. If the cost dictionary is empty and the unit has
        // no volume resource, -1 is what gets returned.
        int mx = -1;

        // A locked unit short-circuits to 0 before any resource is examined.
        if (isUnitLocked(unit, mineIndices))
            return 0;

        HabitatResourceMap resources = getResources();            // Available resources.
        SparseIntArray cost = unit.buildResourceDictionary;  // Unit's build cost.

        // Calculate maximum:
        BaseBuilder costCalculator = Unit.UnitBuilder.create().forAccount(getPlayerAccount());
        // For each cost entry, the number of units that entry allows is computed, and the smallest
        // count over all entries becomes the result.
        for (int i = 0; i < cost.size(); i++) {
            // current resource key
            int rkey = cost.keyAt(i);

            // value of the cost needed for the unit
            BigDecimal valueAsBigDecimal = costCalculator.getCost(cost.valueAt(i));
            // Starts at 1 and folds in the percentage of every non-null modifier of type 0 whose
            // targets include "Unit", using the operator configured in battleSystemValues.
            BigDecimal modifierValueSum = BigDecimal.ONE;
            String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
            for (Modifier modifier : (Iterable<Modifier>) modifiers) {
                // apply buff modifiers targeting units only
                if (modifier != null && modifier.getType() == 0
                        && ArrayUtils.contains(modifier.targetArray, "Unit")) {
                    modifierValueSum = com.dorrefen.bk.model.server.Modifier.applyModifier(modifierOperator,
                            modifierValueSum, modifier.percentage);
                }
            }
            // The modified cost is rounded half-even and never drops below 1, which also keeps the
            // division below away from zero. Example: a base cost of 50 with a combined factor of
            // 0.9 gives 45; 1000 of that resource then allow 1000 / 45 = 22 units.
            int valueNeededPerUnit = Math.max(valueAsBigDecimal.multiply(modifierValueSum).setScale(0, RoundingMode.HALF_EVEN).intValue(), 1);

            Resource res = resources.getResource(rkey);
            int numberOfUnitFullfillingResource =
                    res == null ? 0 : res.getAmount() / valueNeededPerUnit;
            // A resource the habitat lacks counts as 0 units, which makes the result 0.
            if (mx == -1 || numberOfUnitFullfillingResource < mx)
                mx = numberOfUnitFullfillingResource;
        }
        
        // If the unit has a volume resource, that needs to be viewed
        if (unit.volumeResource > 0) {
            int unitVolume = unit.volumeAmount;
            Resource volumeResource = resources.getResource(unit.volumeResource);
            // Example: a unit volume of 2 and 30 free volume allow 15 units. That lowers an
            // earlier limit of 22 to 15.
            int numOfUnitsFittingInHabitat = volumeResource == null ? 0 : volumeResource.getAmount() / unitVolume;
            if (mx == -1 || numOfUnitsFittingInHabitat < mx)
                mx = numOfUnitsFittingInHabitat;
        }
        return mx;
    }

    /**
     * Gets the gemstone capacity for a specific unit
     *
     * @param unit The unit
     * @param mineIndices Collection of mine indices
     * @param playerBuildings Player building list
     * @return Gemstone capacity.
     */
    public int getGemstoneCapacity(Unit unit, int[] mineIndices, List playerBuildings) {
        // A locked unit or one without a gemstone rate returns 0.
        int capacity = 0;

        if (isUnitLocked(unit, mineIndices))
            return capacity;

        HabitatResourceMap resources = getResources();
        if (unit.gemstoneRateDictionary != null && unit.gemstoneRateDictionary.size() > 0) {
            // Only the first entry of gemstoneRateDictionary is used: its key selects which mines
            // to count and its value is the per-mine maximum.
            int resourceId = unit.gemstoneRateDictionary.keyAt(0);
            int maxPerMiningBuilding = unit.gemstoneRateDictionary.valueAt(0);
            int miningBuildingCount = countForResource(playerBuildings, resourceId);
            // Example: a per-mine maximum of 100 and 3 matching player buildings give a ceiling of
            // 300.
            int maximumCapacity = maxPerMiningBuilding * miningBuildingCount;
            Resource storedCapacity = resources.getResource(unit.volumeResource);
            int stored = storedCapacity == null ? 0 : storedCapacity.getAmount();
            // The stored amount is rounded down to a whole multiple of the per-mine maximum before
            // the ceiling is applied. Example: 250 stored becomes 200, and min(300, 200) gives
            // 200.
            capacity = Math.min(maximumCapacity, stored - stored % maxPerMiningBuilding);
        }
        return capacity;
    }

    /**
     * Gets the gemstone yield for a specific unit
     *
     * @param unit The unit
     * @param mineIndices Collection of mine indices
     * @param playerBuildings Player building list
     * @return Gemstone yield.
     */
    public int getGemstoneYield(Unit unit, int[] mineIndices, List playerBuildings) {
        int yield = 0;

        if (isUnitLocked(unit, mineIndices))
            return yield;

        HabitatResourceMap resources = getResources();
        if (unit.gemstoneRateDictionary != null && unit.gemstoneRateDictionary.size() > 0) {
            int resourceId = unit.gemstoneRateDictionary.keyAt(0);
            int maxPerMiningBuilding = unit.gemstoneRateDictionary.valueAt(0);
            int miningBuildingCount = countForResource(playerBuildings, resourceId);
            // Unlike getGemstoneCapacity, the ceiling does not grow with the number of mines: any
            // matching building allows one per-mine maximum, and none allows 0.
            int maximumCapacity = miningBuildingCount > 0 ? maxPerMiningBuilding : 0;
            Resource storedCapacity = resources.getResource(unit.volumeResource);
            int stored = storedCapacity == null ? 0 : storedCapacity.getAmount();
            // Example: a per-mine maximum of 100, at least one mine and 250 stored give min(100,
            // 200) = 100.
            yield = Math.min(maximumCapacity, stored - stored % maxPerMiningBuilding);
        }
        return yield;
    }

    /**
     * Returns all missions that can be executed from this building, or from all
     * buildings of the habitat if the building is null.
     *
     * @return Missions.
     */
    public MissionList getBuildingMissions(Building building) {
        BuildingKeyList buildings = getBuildings();
        AbstractModelList buildingList;
        // A null building means all buildings of the habitat, resolved against the game model's
        // building list. filterBuildings returning null leads to the empty list in the else branch
        // below.
        if (building == null) {
            buildingList = buildings.filterBuildings(GameSession2.getInstance().getGameState().buildingList);
        } else {
            BuildingList singleBuilding = new BuildingList(1);
            singleBuilding.addObject(building);
            buildingList = singleBuilding;
        }
        MissionList habitatMissions;
        if (buildingList != null) {
            MissionList allMissions = GameSession2.getInstance().getGameState().missions;
            // A single building takes its mission list directly. Otherwise the lists of all
            // buildings are concatenated, so a mission offered by two buildings can appear twice.
            if (buildingList.size() == 1)
                habitatMissions = allMissions.missionsForBuilding((Building) buildingList.getAt(0));
            else {
                habitatMissions = new MissionList();
                for (Building detailB : (Iterable<Building>) buildingList)
                    habitatMissions.addAllFrom(allMissions.missionsForBuilding(detailB));
            }

        } else {
            habitatMissions = new MissionList(0);
        }

        // Player-owned filtering runs only when the owning player is a Player2 with at least one
        // owned mission id; otherwise every building mission is kept.
        Player2 player = getPlayerAccount();
        if (player != null && player.getOwnedMissionIds() != null && !player.getOwnedMissionIds().isEmpty()) {
            habitatMissions = habitatMissions.filterByPlayerOwned(player);
        }

        // The list is always sorted with MissionList.orderComparator(true) before it is returned,
        // whichever branch produced it.
        habitatMissions.sort(MissionList.orderComparator(true));
        return habitatMissions;
    }

    /**
     * Returns the modifiers of this habitat.
     *
     * @return Habitat modifiers.
     */
    public ModifierList getModifiers() {
        // Collects modifiers from the buildings first and from knowledge second, looking each
        // modifier key up in the game model.
        ModifierList mods = new ModifierList();
        BuildingKeyList buildings = getBuildings();
        GameModel model = GameSession2.getInstance().getGameState();

        // The guard reads getBuildings while the loop reads the field directly; both refer to the
        // same BuildingKeyList.
        if (buildings != null && buildings.size() > 0) {
            for (int i = 0; i < this.buildings.size(); i++) {
                int key = this.buildings.getBuildingIndex(i);
                Building building = (Building) model.buildingList.findById(key);
                if (building != null && !ArrayUtils.isEmpty(building.modifierArray))
                    for (int mkey : building.modifierArray)
                        mods.addObject(model.modifiers.findById(mkey));
            }
        }

        // Add knowledge modifiers
        int[] knowledgeIdArray = getKnowledgeIds();
        // Each knowledge id is resolved in the model, and ids with no model entry or no modifiers
        // add nothing.
        if (!ArrayUtils.isEmpty(knowledgeIdArray))
            for (int key : knowledgeIdArray) {
                Knowledge knowledge = (Knowledge) model.knowledge.findById(key);
                if (knowledge != null && !ArrayUtils.isEmpty(knowledge.modifierArray))
                    for (int mkey : knowledge.modifierArray) {
                        mods.addObject(model.modifiers.findById(mkey));
                    }
            }

        return mods;
    }

    public BkDeviceDate getRestockDate() {
        // An expired date is cleared here, so once the date has passed every later call returns
        // null until setRestockDate stores a new one.
        if (restockDate != null && !restockDate.isInFuture()){
            restockDate = null;
        }
        return restockDate;
    }

    /**
     * Returns the earliest moment at which a tracked resource below capacity refills, converted to
     * a device date with the extraction context. It returns null when no tracked resource needs
     * refilling.
     */
    public BkDeviceDate getNextRestockTime(ExtractionContext context) {
        long finishedTime = 0;
        for (int i = 0; i < resources.size(); i++) {
            Resource res = resources.getResourceAt(i);
            int rKey = res.getType();
            // Only resource types listed in HabitatResourceMap.trackedResourceIds take part; the
            // others never affect the result.
            if (ArrayUtils.contains(HabitatResourceMap.trackedResourceIds, rKey)) {
                int max = res.getCapacity();
                // Whether a refill is needed is judged by getAmount, while the amount still to
                // refill is measured from getStoredAmount.
                if (res.getAmount() < max) {
                    
                    int toRefill = max - res.getStoredAmount();
                    // Production is per hour, so the missing amount divided by production gives
                    // hours, and multiplying by 3,600,000 converts them to milliseconds. Example:
                    // capacity 1000, stored 400 and production 300 give 600 / 300 = 2 hours, which
                    // adds 7,200,000 ms to the last update time.
                    long refill = res.getLastUpdate().getTime()
                            + (long) Math.floor(toRefill / (res.getProduction() * 1f) * 3600000f); // rate is per hour
                    // 0 marks "nothing found yet", and each later candidate replaces it only when
                    // it refills sooner.
                    if (finishedTime == 0 || finishedTime > refill) {
                        finishedTime = refill;
                    }
                }
            }
        }
        
        return (finishedTime != 0) ? BkDeviceDate.fromMillisAdjusted(finishedTime, context) : null;
    }

    /**
     * unitAmount is the total being checked. The units already in the habitat's first local group,
     * queued unit orders, mission consumption, units travelling from this habitat and units
     * stationed remotely are all subtracted from it.
     */
    public int getAvailableUnitCount(Unit unit, int unitAmount) {

        int currentHabitatUnitAmount = getLocalUnitGroups().getFirstAmounts().get(unit.primaryKey, 0);

        // Example: 50 total with 10 local leaves 40. Subtracting 5 ordered, 3 consumed by
        // missions, 2 in transit and 10 remote leaves 20.
        int habitatInvolvedUnitAmount = unitAmount - currentHabitatUnitAmount;

        int unitOrderOffset = 0;
        // Sums the amounts of all queued orders whose type id equals the unit's primaryKey.
        for (HabitatUnitOrder ordered : (Iterable<HabitatUnitOrder>) (Iterable<?>) getUnitOrders()) {
            if (ordered != null && unit.primaryKey == ordered.getTypeId()) {
                unitOrderOffset += ordered.getAmount();
            }
        }

        int missionOffset = 0;
        // Each running mission contributes the number of this unit type it consumes, and missions
        // without a unitConsumption map contribute nothing.
        for (MissionRecord triggeredMission : (Iterable<MissionRecord>) (Iterable<?>) getMissions()) {
            if (triggeredMission != null) {
                Mission mission = triggeredMission.getMission();
                if (mission != null && mission.unitConsumption != null) {
                    missionOffset += mission.unitConsumption.get(unit.primaryKey, 0);
                }
            }
        }

        int transitOffset = 0;
        // Only the active transits sent from this habitat's id count as travelling units.
        transitOffset += getActiveTransits().filterBySource(getId2()).amountOf(unit);

        // collectAll merges the amounts of all remote groups, and a unit type without an entry
        // counts as 0.
        int remoteUnitCompensation = getRemoteUnitGroups().collectAll().get(unit.primaryKey, 0);

        // Clamped at 0, so an over-committed unit type never reports a negative count.
        return Math.max(0, habitatInvolvedUnitAmount - unitOrderOffset - missionOffset - transitOffset - remoteUnitCompensation);
    }

    public DialogArgs getTravelTimeInfo() {
        double transitDistanceMultiplier = GameSession2.getInstance().getDefaultValues().transitDistanceMultiplier;

        // The description comes from the habitat's public type, and the number is the habitat's
        // points divided by the transit distance multiplier, truncated. Example: 300 points with a
        // multiplier of 1.5 give 200.
        return new DialogArgs(getPublicType().res.transitDescriptionRes(),
                Integer.valueOf((int) (getPoints() / transitDistanceMultiplier)));
    }

    /**
     * Collects upgradeFactoryArray from every upgrade building and returns the first upgrade that
     * fits the current habitat type, or null when the habitat has no upgrade buildings.
     */
    public HabitatUpgrade getAvailableUpgrade() {
        AbstractModelList buildings = this.buildings.getUpgradeBuildings();
        if (buildings == null) {
            return null;
        }
        // A set removes duplicate factory keys. Its iteration order decides which upgrade
        // findUpgrade checks first when more than one could match.
        Set<Integer> upgradeFactorySet = new HashSet<>();
        for (Building building : (Iterable<Building>) buildings) {
            upgradeFactorySet.addAll(ArrayUtils.toList(building.upgradeFactoryArray));
        }
        return findUpgrade(ArrayUtils.toIntArray(upgradeFactorySet));
    }

    /**
     * Walks the keys in array order and stops at the first one that resolves to an upgrade
     * accepted by isUpgradeForType for type2. Unknown keys are skipped.
     */
    public HabitatUpgrade findUpgrade(int[] upgradeFactoryArray) {
        Type habitatType = type2;
        HabitatUpgrade resultUpgrade = null;
        AbstractModelList models = GameSession2.getInstance().getGameState().habitatUpgrades;
        for (int upgradeFactoryKey : upgradeFactoryArray) {
            HabitatUpgrade upgrade = (HabitatUpgrade) models.findById(upgradeFactoryKey);
            if (upgrade != null && isUpgradeForType(habitatType, upgrade)) {
                resultUpgrade = upgrade;
                break;
            }
        }
        return resultUpgrade;
    }

    /**
     * Returns the player who owns this habitat.
     *
     * @return the owning player, or null if the owner is not a {@link Player2}.
     */
    public Player2 getPlayerAccount() {
        Player currentPlayer = getCurrentPlayer();
        Player2 playerAccount;
        try {
            // Any owner that is not a Player2, including a null owner, yields null.
            playerAccount = currentPlayer instanceof Player2 ? (Player2) currentPlayer : null;
        } catch (ClassCastException cce) {
            throw new DumbDeveloperException(
                    "ClassCastException casting " + currentPlayer.getClass().getSimpleName() + " to Player.class; " +
                            " Nickname: " + currentPlayer.getName() +
                            " HabitatType " + type2.getGrowthRate(), cce);
        }
        return playerAccount;
    }

    /**
     * Update from htcUpdateType
     *
     * @param htcUpdateType htcUpdateType to update the data from.
     */
    @Override
    public void updateFromServer(BkServerHabitat htcUpdateType) {
        super.updateFromServer(htcUpdateType);
        // Detail fields change only when the server object carries building keys. Other updates
        // still set the transit, attack, restock cooldown and architect fields below.
        if (htcUpdateType.hasBuildingKeys()) {
            creationDate = htcUpdateType.creationDate;
            // Each array is copied only when the server sent it, so a missing array keeps the
            // previous value instead of clearing it.
            if (htcUpdateType.habitatKnowledgeIdArray != null) {
                this.knowledgeIds = htcUpdateType.habitatKnowledgeIdArray;
            }
            if (htcUpdateType.habitatResourceDictionary != null) {
                // A new map is built and swapped in at the end, so the resources are never left
                // half updated.
                HabitatResourceMap freshResources = new HabitatResourceMap(htcUpdateType.habitatResourceDictionary.size());
                for (int i = 0; i < htcUpdateType.habitatResourceDictionary.size(); i++) {
                    int key = htcUpdateType.habitatResourceDictionary.keyAt(i);
                    BkServerResource bkServerResource = htcUpdateType.habitatResourceDictionary.valueAt(i);
                    Resource apiResource = new Resource();
                    apiResource.update(bkServerResource);
                    freshResources.setResource(key, apiResource);
                }
                this.resources = freshResources;
            }
            if (htcUpdateType.habitatBuildingKeyArray != null) {
                this.buildings = new BuildingKeyList(htcUpdateType.habitatBuildingKeyArray);
            }
            // An index outside the enum range leaves type2 unchanged.
            if (htcUpdateType.habitatType > -1
                    && htcUpdateType.habitatType < PublicHabitat.Type.values().length) {
                type2 = PublicHabitat.Type.values()[htcUpdateType.habitatType];
            }

            // Unlike the arrays above, these two fields are overwritten on every detailed update,
            // even when the server sends null for the date.
            nextLegalRestockDate = htcUpdateType.nextLegalRestockDate;
            isAggressor = htcUpdateType.isAggressor;
        }
        // A negative transitCount keeps the previous count.
        if (htcUpdateType.transitCount >= 0) {
            transitCount = htcUpdateType.transitCount;
        }
        // The arrival date is cleared only when the server sends none and the kept transit count
        // is 0. If transits remain, the previous date stays.
        if (htcUpdateType.nextTransitArrivalDate != null) {
            nextTransitArrivalDate = htcUpdateType.nextTransitArrivalDate;
        } else if (transitCount == 0) {
            nextTransitArrivalDate = null;
        }

        // These two fields are overwritten on every update, whether or not building keys are
        // present.
        nextAttackDate = htcUpdateType.nextAttackDate;
        restockResourcesCooldown = htcUpdateType.restockResourcesCooldown;
        // The architect offer dates are only ever replaced by non-null values and never cleared
        // here.
        if (htcUpdateType.hireArchitectOfferExpirationDate != null) {
            hireArchitectOfferExpirationDate = htcUpdateType.hireArchitectOfferExpirationDate;
        }
        if (htcUpdateType.hireUpgradeArchitectOfferExpirationDate != null) {
            hireUpgradeArchitectOfferExpirationDate = htcUpdateType.hireUpgradeArchitectOfferExpirationDate;
        }
    }

    /**
     * Example: with transitCount 2, a cached list of 3 active transits gives an empty list, while
     * a list of 1 is returned as it is.
     */
    public TransitList getActiveTransits() {
        TransitList transitList = getActiveTransitList();
        // When the cached list holds more transits than the server's transitCount, the cached
        // entries are treated as stale and an empty list is returned; a shorter list only means
        // some transits have already arrived locally.
        if (!transitList.isEmpty() && transitList.size() > transitCount) {
            return new TransitList(0);
        }
        return transitList;
    }

    /**
     * Checks if the current habitat can afford the specified costs.
     *
     * @param costs           {@link SparseIntArray} with the costs.
     * @return <code>true</code>, if affordable, <code>false</code> otherwise.
     */
    public boolean canAffordCosts(SparseIntArray costs, ModifierList costModifiers, List allPlayerBuildings) {
        // Returns false for null costs. Otherwise the loop stops at the first resource the habitat
        // cannot cover.
        boolean canAfford = false;

        if (costs == null) {
            return false;
        }

        GameSession2 gameSession = GameSession2.getInstance();
        HabitatResourceMap resources = getResources();
        boolean isGemstoneEnabled = gameSession.isGemstoneEnabled();

        canAfford = true;
        for (int i = 0; i < costs.size() && canAfford; i++) {
            int resKey = costs.keyAt(i);
            int buildCost = costs.valueAt(i);
            int habitatValue = 0;
            // For key 6 while gemstones are enabled, and always for keys 10 and 8, the amount is
            // summed over all player buildings with PlayerBuildingUtils. Every other key reads the
            // habitat's own resource map.
            if (isGemstoneEnabled && resKey == 6) {
                habitatValue = PlayerBuildingUtils.sumStoredResources(allPlayerBuildings, resKey).getAmount();
            }
            else if (resKey == 10 || resKey == 8) {
                habitatValue = PlayerBuildingUtils.sumStoredResources(allPlayerBuildings, resKey).getAmount();
            }
            else {
                Resource resource = resources.getResource(resKey);
                habitatValue = resource != null ? resource.getAmount() : 0;
            }
            BigDecimal total = null;
            BigDecimal buildCostBD = new BigDecimal(buildCost);
            BigDecimal costModifierSum = BigDecimal.ONE;
            String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
            // Only modifiers of type 0 whose targets include "Habitat" change the cost factor,
            // which starts at 1. The factor is recomputed for every cost entry.
            for (Modifier modifier : (Iterable<Modifier>) costModifiers) {
                if (modifier.getType() == 0 &&
                        // applies to habitats
                        ArrayUtils.contains(modifier.targetArray, "Habitat")) {
                    costModifierSum = com.dorrefen.bk.model.server.Modifier.applyModifier(modifierOperator, costModifierSum, modifier.percentage);
                }
            }
            // The modified cost is rounded half-even and raised to at least 1. Example: a cost of
            // 120 with a factor of 0.95 gives 114, so the habitat needs at least 114 of that
            // resource.
            total = buildCostBD.multiply(costModifierSum).setScale(0, RoundingMode.HALF_EVEN).max(BigDecimal.ONE);
            canAfford = habitatValue >= total.intValue();
        }
        return canAfford;
    }

    /**
     * Returns true only if, for every non-REGION building, the building has no upgrades and, where
     * it has knowledge factors, the habitat holds each required knowledge that this building
     * provides.
     */
    public boolean hasRequiredBuildingKnowledge(int[] requiredKnowledgeArray) {
        for (int i = 0; i < buildings.size(); i++) {
            int key = buildings.getBuildingIndex(i);
            // A building key missing from the model throws a NullPointerException with this
            // message instead of being skipped.
            Building building = java.util.Objects.requireNonNull(
                    (Building) GameSession2.getInstance().getGameState().buildingList.findById(key), "building is null :(");

            String area = building.area;

            // Buildings in the REGION area are ignored entirely.
            if (area != null && area.equals("REGION"))
                continue;

            // Any non-REGION building that still has upgrades makes the result false.
            if (!building.hasNoUpgrades())
                return false;

            if (building.hasKnowledgeFactors()) {
                // has no knowledge at all?
                if (knowledgeIds == null)
                    return false;
                else {
                    // Only the required knowledge that appears in this building's
                    // knowledgeFactoryArray is checked. Example: required {1,2,3} and a factory
                    // array {2,5} leave {2}, which must be among knowledgeIds.
                    int[] knowledgeRequirement =
                            ArrayUtils.intersect(requiredKnowledgeArray, building.knowledgeFactoryArray);
                    if (!ArrayUtils.containsAll(knowledgeIds, knowledgeRequirement)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void refreshProviders(Database database, BkServerHabitat serverHabitat) {
        // The base class refreshes its own providers first; the providers below are refreshed only
        // for detailed server data.
        super.refreshProviders(database, serverHabitat);
        // As in updateFromServer, each provider receives new keys only when its array is present,
        // so an absent array keeps the previously resolved list.
        if (serverHabitat.hasBuildingKeys()) {
            if (serverHabitat.habitatBuildingUpgradeArray != null) {
                this.buildingQueue.setValues(database, serverHabitat.habitatBuildingUpgradeArray);
            }
            if (serverHabitat.localHabitatUnitArray != null) {
                this.localUnitGroups.setValues(database, serverHabitat.localHabitatUnitArray);
            }
            if (serverHabitat.remoteHabitatUnitArray != null) {
                this.remoteUnitGroups.setValues(database, serverHabitat.remoteHabitatUnitArray);
            }
            if (serverHabitat.habitatTransitArray != null) {
                this.transits.setValues(database, serverHabitat.habitatTransitArray);
            }
            if (serverHabitat.habitatUnitOrderArray != null) {
                this.unitOrders.setValues(database, serverHabitat.habitatUnitOrderArray);
            }
            if (serverHabitat.habitatMissionArray != null) {
                this.missions.setValues(database, serverHabitat.habitatMissionArray);
            }
            if (serverHabitat.habitatKnowledgeOrderArray != null) {
                this.knowledgeOrders.setValues(database, serverHabitat.habitatKnowledgeOrderArray);
            }
            if (serverHabitat.habitatBuffArray != null) {
                this.buffs.setValues(database, serverHabitat.habitatBuffArray);
            }

            if (serverHabitat.habitatUpgradeOrderArray != null) {
                this.upgradeOrders.setValues(database, serverHabitat.habitatUpgradeOrderArray);
            }

            if (serverHabitat.fortressExpansionArray != null) {
                this.fortressExpansions.setIds(database, serverHabitat.fortressExpansionArray);
            }
        }
    }

    /**
     * Checks if the building can be built in this habitat.
     *
     * @param model        The game model
     * @param newBuilding  Building object describing the building to be built (from the model)
     * @param costModifiers The modifers affecting the production costs
     * @return true, if the building can be built
     */
    public boolean canBuild(GameModel model, Building newBuilding, ModifierList costModifiers) {
        // The habitat's building matching newBuilding decides, through its own canBuild check.
        // When the habitat has no matching building the answer is false.
        Building upgrade = buildings.findBuildingForBuilding(model, newBuilding);

        return upgrade != null && upgrade.canBuild(this, costModifiers);
    }

    /**
     * Checks if specialization can be used.
     *
     * @return <code>true</code>, if specialization can be used, <code>false</code> otherwise.
     */
    public boolean canUseSpecialization() {
        // The limit comes from the default values, keyed by habitat type and by the current number
        // of knowledge orders.
        GameSession2 session = GameSession2.getInstance();
        return session.getDefaultValues().isKnowledgeResearchListEnabled(getType(), getKnowledgeOrders().size());
    }

    public boolean hasAttackingUnits() {
        HabitatUnitList unitGroups = getLocalUnitGroups();
        if (unitGroups != null) {
            for(HabitatUnitGroup group : (Iterable<HabitatUnitGroup>) unitGroups) {
                // Returns true as soon as any local unit group reports battle type 2, and false
                // when there are no local groups.
                if (group.getBattleType() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    public UpgradableBuildingOrder findBuildingUpgrade(Building building) {
        // The queue is copied into a new list, so the loop never iterates the provider's own list.
        MissionListBase buildingList = new com.dorrefen.bk.model.habitat.BuildingList();
        buildingList.addAll(getBuildingQueue());
        UpgradableBuildingOrder upgradeOrder = null;
        for (UpgradableBuildingOrder buildingUpgrade : (Iterable<UpgradableBuildingOrder>) (Iterable<?>) buildingList) {
            // There is no break, so when several queued orders share the building's base key the
            // last one wins. A null building always gives null.
            if (building != null && buildingUpgrade.getBuildingGroupKey() == building.getBaseKey()) {
                upgradeOrder = buildingUpgrade;
            }
        }
        return upgradeOrder;
    }

    public boolean canUpgradeSpecialization() {
        GameSession2 session = GameSession2.getInstance();
        return session.getDefaultValues().isBuildingUpgradeListEnabled(getType(), getBuildingQueue().size());
    }

    public SortedIntSet getBuffsForBuilding(BuildingList buildings) {
        AbstractModelList buildingList = this.buildings.filterBuildings(buildings);
        SortedIntSet buffs;
        // Returns null, not an empty set, when filterBuildings gives null. Otherwise the result is
        // the sorted union of buffFactoryArray over the matching buildings.
        if (buildingList != null) {
            buffs = new SortedIntSet();
            for (Building building : (Iterable<Building>) buildingList) {
                buffs.addAll(building.buffFactoryArray);
            }
        } else {
            buffs = null;
        }
        return buffs;
    }

    /**
     * Returns the cached transits without those that arrive before the current device time,
     * building a new list instead of changing the cached one.
     */
    public TransitList getActiveTransitList() {
        TransitList currentTransitList = (TransitList) transits.get();
        if (currentTransitList == null) {
            currentTransitList = new TransitList(0);
        } else {
            BkDeviceDate today = BkDeviceDate.now();
            int transitCount = currentTransitList.size();
            Set<Integer> idsToRemove = null;
            for (int i = 0; i < transitCount; i++) {
                // Positions are collected first and the list is rebuilt afterwards, so no element
                // is removed while iterating.
                if (currentTransitList.get(i).arrivesBeforeDate(today)) {
                    idsToRemove = idsToRemove != null ? idsToRemove : new HashSet<Integer>();
                    idsToRemove.add(i);
                }
            }
            if (idsToRemove != null) {
                // Example: 4 cached transits with 1 already arrived give a new list of 3 that
                // keeps the original order.
                TransitList transitList = new TransitList(currentTransitList.size() - idsToRemove.size());
                for (int i = 0; i < transitCount; i++) {
                    if (!idsToRemove.contains(i)) {
                        transitList.add(currentTransitList.get(i));
                    }
                }
                currentTransitList = transitList;
            }
        }
        return currentTransitList;
    }

    public Building resolveBuilding(GameModel model, int buildingKey) {
        Building detailBuilding = (Building) model.buildingList.findById(buildingKey);
        BuildingKeyList buildings = getBuildings();
        Building returnedBuilding = buildings.findBuildingForBuilding(model, detailBuilding);
        // If the habitat has no building matching the model building, a building with the same
        // order value is tried next.
        if (returnedBuilding == null && detailBuilding != null) {
            returnedBuilding = buildings.findBuildingByOrder(model, detailBuilding.order);
        }
        // Falls back to the model building itself, which is null when buildingKey is not in the
        // model.
        return returnedBuilding != null ? returnedBuilding : detailBuilding;
    }

    public ConstructionJob findActiveUpgradeOrder(SortedUpgradeList upgrades) {
        MissionListBase missionList = getUpgradeOrders();
        if (!missionList.isEmpty()) {
            // Returns the first job that targets this habitat by id. A job without a destination
            // qualifies only when its type id resolves to one of the fortress, city or metropolis
            // upgrades; otherwise it returns null.
            for (ConstructionJob job : (Iterable<ConstructionJob>) (Iterable<?>) missionList) {
                if (job.getDestinationHabitat() != null) {
                    if (job.getDestinationHabitat().getId2() == getId2()) {
                        return job;
                    }
                }
                else if (isFortressOrCityUpgrade((HabitatUpgrade) upgrades.findById(job.getTypeId()))) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Resolves each required knowledge id of the building through the game model. A null building
     * or one without requirements gives an empty list.
     */
    public SortedObjectList getRequiredKnowledge(Building building) {
        SortedObjectList knowledges = new SortedObjectList();
        if (building != null && building.requiredKnowledgeArray != null && building.requiredKnowledgeArray.length > 0) {
            AbstractModelList models = GameSession2.getInstance().getGameState().knowledge;
            for (int requiredKnowledgeKey : building.requiredKnowledgeArray) {
                knowledges.addObject((Knowledge) models.findById(requiredKnowledgeKey));
            }
        }
        return knowledges;
    }

    public String getBuildingName() {
        String buildingName = null;
        MissionListBase buildingQueue = getBuildingQueue();
        if (!buildingQueue.isEmpty()) {
            AbstractModelList modelList = GameSession2.getInstance().getGameState().buildingList;
            for (UpgradableBuildingOrder buildingOrder : (Iterable<UpgradableBuildingOrder>) (Iterable<?>) buildingQueue) {
                // Uses the name of the first queued order whose model key resolves in the model's
                // building list. The result is null when the queue is empty or no key resolves.
                Building model = (Building) modelList.findById(buildingOrder.getModelKey());
                if (model != null) {
                    buildingName = model.getName();
                    break;
                }
            }
        }
        return buildingName;
    }

    /**
     * The end of the expand-radius cooldown the server sent after an expandRadius request, or null.
     */
    private BkDeviceDate expansionRadiusTimeout;

    public BkDeviceDate getExpansionRadiusTimeout() {
        return expansionRadiusTimeout;
    }

    public void setExpansionRadiusTimeout(BkDeviceDate expansionRadiusTimeout) {
        this.expansionRadiusTimeout = expansionRadiusTimeout;
    }

    /**
     * Takes the first local unit group and returns the primaryKey of its slowest unit according to
     * the game model. It returns 0 when there is no group or no slowest unit.
     */
    public int getPrimaryKeyFor(GameModel gameModel) {
        int key = 0;
        HabitatUnitGroup rogueGroup = getLocalUnitGroups().getFirst();
        if (rogueGroup != null) {
            SparseIntArray unitDictionary = rogueGroup.getUnitAmounts();
            AbstractModelObject sc = gameModel.units.slowestUnit(unitDictionary);
            if (sc != null) {
                key = sc.primaryKey;
            }
        }
        return key;
    }

    @Override
    public String toString() {
        String name;
        try {
            name = getDisplayName();
        } catch (Exception e) {
            // Any exception from getDisplayName falls back to a label built from the habitat id,
            // so toString never throws for that reason.
            name = "Free player " + getId2();
        }
        return String.format("[name: %s, player: %s]", name, getCurrentPlayer());
    }

    /**
     * Returns the first buff whose underlying buff has the given primaryKey, or null.
     */
    public HabitatBuff findBuffById(int buffId) {
        for (HabitatBuff buff : (List<HabitatBuff>) getBuffs()) {
            if (buff.getBuff().primaryKey == buffId) {
                return buff;
            }
        }
        return null;
    }

    public BkDeviceDate getHireUpgradeArchitectDate() {
        return hireUpgradeArchitectOfferExpirationDate;
    }

    public BkDeviceDate getHireArchitectDate() {
        return hireArchitectOfferExpirationDate;
    }

    /**
     * @return the knowledgeIds
     */
    public int[] getKnowledgeIds() {
        return knowledgeIds;
    }

    public BkDeviceDate getNextAttackDate() {
        return nextAttackDate;
    }

    /**
     * Convenience method - returns the type of habitat that this object represents
     *
     * @return type of habitat that this object represents
     */
    @Override
    public Type getType() {
        return type2;
    }

    public BkDeviceDate getNextLegalRestockDate() {
        return nextLegalRestockDate;
    }

    public BkDeviceDate getNextTransitArrivalDate() {
        return nextTransitArrivalDate;
    }

    public HabitatResourceMap getResources() {
        return resources;
    }

    public int getRestockResourcesCooldown() {
        return restockResourcesCooldown;
    }

    /** The habitat's running mission records; see getMissions. */
    public com.dorrefen.bk.model.habitat.MissionList getMissionRecords() {
        return getMissions();
    }

    public com.dorrefen.bk.model.habitat.MissionList getMissions() {
        return (com.dorrefen.bk.model.habitat.MissionList) missions.get();
    }

    int getTransitCount() {
        return transitCount;
    }

    public HabitatUnitOrderList getUnitOrders() {
        return (HabitatUnitOrderList) unitOrders.get();
    }

    public com.dorrefen.bk.model.habitat.BuildingList getBuildingQueue() {
        return (com.dorrefen.bk.model.habitat.BuildingList) buildingQueue.get();
    }

    public boolean hasKnowledge(Knowledge knowledge) {
        return getKnowledgeIds() != null ? ArrayUtils.contains(getKnowledgeIds(), knowledge.primaryKey) : false;
    }

    public boolean hasUnit(Unit unit) {
        return unit != null && getLocalUnitGroups().contains(unit);
    }

    public boolean isAggressor() {
        return this.isAggressor;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OwnedHabitat) {
            OwnedHabitat habitat = (OwnedHabitat) o;
            // Two owned habitats are equal when they have the same getId2, whatever the rest of
            // their state; other objects are never equal.
            if (this == o
                    || getId2() == habitat.getId2()) {
                return true;
            }
        }
        return false;
    }

    public boolean canRestock() {
        // Restocking is allowed when at least one required resource is not full and the next legal
        // restock date is absent or not later than now.
        return !getResources().allRequiredFull()
                && (getNextLegalRestockDate() == null || !getNextLegalRestockDate().after(BkDeviceDate.now()));
    }

    @Override
    public int hashCode() {
        // Derived from getId2 alone, so habitats that equals treats as the same always hash the
        // same.
        int hashCode = getId2() == 0 ? 0 : Integer.valueOf(getId2()).hashCode();
        final int PRIME = 31;
        // The result is 31 plus the id's hash. Example: id 7 gives 38, and id 0 gives 31.
        hashCode = PRIME + hashCode;
        return hashCode;
    }

    /**
     * Queueing is allowed according to the default values for this habitat type and the current
     * number of unit orders.
     */
    public boolean canQueueUnits() {
        GameSession2 session = GameSession2.getInstance();
        return session.getDefaultValues().isUnitRecruitingListEnabled(getType(), getUnitOrders().size());
    }

    public void setRestockDate(BkDeviceDate restockResourcesDate) {
        this.restockDate = restockResourcesDate;
    }

    public BuildingKeyList getBuildings() {
        return buildings;
    }

    public HabitatUnitList getRemoteUnitGroups() {
        return (HabitatUnitList) remoteUnitGroups.get();
    }

    public HabitatMap getFortressExpansions() {
        return (HabitatMap) fortressExpansions.get();
    }

    public List getBuffs() {
        return (List) buffs.get();
    }

    public HabitatUpgradeList getKnowledgeOrders() {
        return (HabitatUpgradeList) knowledgeOrders.get();
    }

    public HabitatUnitList getLocalUnitGroups() {
        return (HabitatUnitList) localUnitGroups.get();
    }

    public MissionListBase getUpgradeOrders() {
        return (MissionListBase) upgradeOrders.get();
    }

    /** True while this habitat's upgrade queue holds a construction job (its type upgrade). */
    public boolean hasPendingUpgrade() {
        return !getUpgradeOrders().isEmpty();
    }

    /** Number of the player's buildings that belong to the given resource type (its mines). */
    private static int countForResource(List playerBuildings, int resourceId) {
        int count = 0;
        if (playerBuildings != null) {
            // A null list counts 0, and entries that are not PlayerBuilding instances are skipped.
            for (Object building : playerBuildings) {
                if (building instanceof com.dorrefen.bk.model.server.PlayerBuilding
                        && ((com.dorrefen.bk.model.server.PlayerBuilding) building).isBuildingOfResourceType(resourceId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Whether the habitat's resources may be restocked now; see canRestock. */
    public boolean isRestockAllowed() {
        return canRestock();
    }

    /** The habitat's public type, whose res holds its per-type resources. */
    public Type.PublicType getDefinition() {
        return getPublicType();
    }

    /** The habitat's type (its id is the habitat type id that missions list). */
    public Type getHabitatType() {
        return getType();
    }

    /** The player that owns this habitat; see getPlayerAccount. */
    public Player2 getPlayer() {
        return getPlayerAccount();
    }

    /** Arrival of the next transit at this habitat, null without one. */
    public BkDeviceDate getNextArrivalDate() {
        return getNextTransitArrivalDate();
    }

    /** Map distance to the other habitat. */
    public int getDistanceTo(OwnedHabitat other) {
        return distanceToHabitat(other);
    }
}
