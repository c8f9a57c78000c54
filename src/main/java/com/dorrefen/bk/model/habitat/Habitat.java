package com.dorrefen.bk.model.habitat;

import android.content.Context;
import android.util.SparseIntArray;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.ServerConfig;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.game.BuffList;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.model.game.HabitatUpgradeList;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.game.ModifierList;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.game.artifact.ArtifactBase;
import com.dorrefen.bk.model.provider.ContentProvider;
import com.dorrefen.bk.model.provider.ContentProvider2;
import com.dorrefen.bk.model.server.HabitatDescriptor;
import com.dorrefen.bk.model.server.ServerResource;
import com.dorrefen.bk.util.collections.ArrayUtils;
import time.DurationFormatter;
import app.log.Logger;
import com.dorrefen.engine.parsing.ServerParsable;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An instance of habitat.
 */
public class Habitat extends PublicHabitat {

    /**
     * Resources on this habitat key is resource id.
     */
    private HabitatResources mResources = new HabitatResources(0);
    /**
     * Buildings on this habitat.
     */
    private HabitatBuildings mBuildings = new HabitatBuildings(0);
    /**
     * Knowledges of the owner which are present on this habitat.
     */
    private int[] mKnowledges = new int[0];
    /**
     * Type of the habitat. Base or fortress.
     */
    private Type mType = Type.BASE;
    /**
     * Number of active transits.
     */
    private int mTransitCount = 0;
    /**
     * Earliest deliver date of the transit which is still running.
     */
    private Date mNextTransitArrivalDate;

    @SuppressWarnings("WeakerAccess")
    public int mRestockResourcesCooldown;
    private BkDeviceDate mNextLegalRestockDate;

    private final ContentProvider2<BuildingUpgrades> mBuildingUpgradeContentProvider = new ContentProvider2<>(new Habitat$1(this));

    private BkDeviceDate mCreationDate;

    private final ContentProvider2<HabitatUnitsList> mHabitatUnitContentProvider = new ContentProvider2<>(new HabitatClosure3(this));

    private final ContentProvider2<HabitatUnitsList> mExternalHabitatUnitsContentProvider = new ContentProvider2<>(new HabitatClosure4(this));


    private final ContentProvider2<Transits> mTransitsContentProvider = new ContentProvider2<>(new HabitatClosure5(this));

    private final ContentProvider2<UnitOrders> mUnitOrdersContentProvider = new ContentProvider2<>(new HabitatClosure6(this));

    /**
     * The habitat missions of this habitat
     */
    private final ContentProvider2<HabitatMissions> mRunningMissionsContentProvider = new ContentProvider2<>(new HabitatClosure7(this));

    /**
     * The actual knowledge orders.
     */
    private final ContentProvider2<HabitatKnowledgeOrderList> mHabitatKnowledgeOrdersContentProvider = new ContentProvider2<>(new HabitatClosure8(this));

    private final ContentProvider2<List<Element>> mHabitatBuffContentProvider = new ContentProvider2<>(new HabitatClosure9(this));

    private final ContentProvider2<OrderList<HabitatType>> mHabitatUpgradeOrderContentProvider =
            new ContentProvider2<>(new Habitat$10(this));

    private final ContentProvider<HabitatCollection> mFortressExpansionContentProvider = new ContentProvider<>(
            new Habitat$2(this));

    public boolean hasAttackerUnits() {
        boolean result = false;
        for (HabitatUnits units : getHabitatUnits()) {
            if (units.getBattleType() == BattleType.ATTACKER) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Finds the id of the unit with the most amount of units. If there are more than one types with same amount the first type is taken.
     * 
     * @param gameModel
     *            the active game model.
     * @return <code>0</code> in case no type was found.
     */
    public int findUnitTypeId(GameModel gameModel) {
        HabitatUnits units = getHabitatUnits().getOwnUnits();
        int unitId = 0;
        if (units != null) {
            SparseIntArray unitCount = units.getUnitCounts();
            if (gameModel.unitList != null) {
                Unit t = gameModel.unitList.findMostNumerous(unitCount);
                if (t != null)
                    unitId = t.primaryKey;
            }
        }
        return unitId;
    }

    public HabitatResources getResources() {
        return mResources;
    }

    public HabitatBuildings getBuildings() {
        return mBuildings;
    }

    public int[] getKnowledges() {
        return mKnowledges;
    }

    public HabitatKnowledgeOrderList getKnowledgeOrders() {
        return mHabitatKnowledgeOrdersContentProvider.get();
    }

    /**
     * @return the habitats created units
     */
    public UnitOrders getUnitOrders() {
        return mUnitOrdersContentProvider.get();
    }

    /**
     * Returns the Transits on this habitat that are still in transit, or are completed but are not processed by the server, yet.
     * 
     * @return the transits on this habitat that are still on their way or already at this habitat but not yet processed
     */
    public Transits getActiveTransits() {
        Transits result;

        result = mTransitsContentProvider.get();

        // If the loaded list size differs from the server's transit count, the list is stale and
        // an empty one is returned instead of partial data.
        if ((result == null) || (result.size() != mTransitCount)) {
            result = new Transits(0);
        } else {
            // Removes all transits that have already arrived at this habitat but were not yet processed by the server.
            Date dateNow = new Date(DurationFormatter.now());
            int size = result.size();
            // The set is created only once a transit has arrived, so the common case of no
            // arrivals allocates nothing and returns the loaded list itself.
            Set<Integer> removeIndices = null;
            for (int tIndex = 0; tIndex < size; tIndex++) {
                Transit t = result.get(tIndex);
                if (t.hasArrived(dateNow)) {
                    if (removeIndices == null)
                        removeIndices = new HashSet<Integer>();
                    removeIndices.add(tIndex);
                }
            }

            if (removeIndices != null) {
                // The capacity is only an initial size hint; the list grows as the kept transits
                // are added.
                Transits newList = new Transits(removeIndices.size());
                for (int index = 0; index < size; index++) {
                    if (!removeIndices.contains(index)) {
                        newList.add(result.get(index));
                    }
                }
                result = newList;
            }
        }
        return result;
    }

    /**
     * @return the missions running on this habitat
     */
    public HabitatMissions getRunningMissions() {
        return mRunningMissionsContentProvider.get();
    }

    /**
     * the habitat's units
     * 
     * @return the unitslist
     */
    public HabitatUnitsList getHabitatUnits() {
        return mHabitatUnitContentProvider.get();
    }

    public BuildingUpgrades getBuildingUpgrades() {
        return mBuildingUpgradeContentProvider.get();
    }

    /**
     * Retrieves the external units on a habitat.
     *
     * @return units originating from outside this habitat.
     */
    public HabitatUnitsList getExternalUnits() {
        return mExternalHabitatUnitsContentProvider.get();
    }

    /**
     * Returns the restock resources cooldown
     */
    public int getRestockCooldown() {
        return mRestockResourcesCooldown;
    }

    /**
     *
     * @return the earliest date when one can restock the current habitat.
     */
    public BkDeviceDate getNextLegalRestockDate() {
        return mNextLegalRestockDate;
    }

    /**
     * Returns the buffs.
     * 
     * @return Returns the buffs.
     */
    public List<Element> getBuffs() {
        return mHabitatBuffContentProvider.get();
    }

    /**
     * Find a buff instance of the habitat by a given buff definition.
     * 
     * @param elements
     *            the elements instance with all the element definitions.
     * @param type
     *            the type of the buff definition.
     * @return <code>null</code> in case no buff was not found.
     */
    public Element findBuffByType(BuffList elements, int type) {
        Element element = null;
        Iterator<Element> it = getBuffs().iterator();
        while (it.hasNext()) {
            Element tElement = it.next();
            if (tElement.getDefinition(elements).type == type) {
                element = tElement;
                break;
            }
        }

        return element;
    }

    /**
     * Returns the type.
     * 
     * @return Returns the type.
     */
    public Type getType() {
        return mType;
    }

    /**
     * Find a buff instance of the habitat by a given buff definition.
     *  @param elements
     *            the elements instance with all the element definitions.
     * @param buffKey
     *            the primary key of the buff definition.
     * @return <code>null</code> in case no buff was not found.
     */
    public Element findBuffByKey(BuffList elements, int buffKey) {
        Element element = null;
        Iterator<Element> it = getBuffs().iterator();
        while (it.hasNext()) {
            Element tElement = it.next();
            if (tElement.getDefinition(elements).primaryKey == buffKey) {
                element = tElement;
                break;
            }
        }

        return element;
    }

    /**
     * Returns the transitCount
     * 
     * @return Returns the transitCount.
     */
    public int getTransitCount() {
        return mTransitCount;
    }

    /**
     * Returns the nextTransitArrivalDate
     * 
     * @return Returns the nextTransitArrivalDate.
     */
    public Date getNextTransitArrivalDate() {
        return mNextTransitArrivalDate;
    }

    /**
     * Returns the date, when the first resource will be full. If nothing is missing <code>null</code> is returned.
     * 
     * @return the date, when the first resource will be full.
     */
    public Date getNextResourceFullDate(ServerConfig config) {
        Date result;
        long earliestDate = 0;
        Resource resource;

        for (int index = 0, length = mResources.size(); index < length; index++) {
            resource = mResources.valueAt(index);
            if (HabitatResources.PRODUCED_TYPES.contains(resource.getType())) {
                int current = resource.getAmount();
                int max = resource.getCapacity();
                if (current < max && resource.getProductionRate() != 0) {
                    // A rate of zero never fills the resource, so such a resource is skipped.
                    int diff = max - resource.amount;
                    long startDate = resource.getTimestamp().getTime();
                    // production rate is per hour
                    float missingTime = diff / (resource.getProductionRate() * 1f);
                    long fullDate = startDate + (long) (Math.floor(missingTime * 3.6E06F));
                    // Zero marks that no candidate has been found yet, so the earliest fill time
                    // among all produced resources that are below capacity wins.
                    if ((earliestDate == 0) || (earliestDate > fullDate)) {
                        earliestDate = fullDate;
                    }
                }
            }
        }

        // A zero here means every produced resource is full or none exists, which gives null.
        if (earliestDate != 0) {
            result = BkDeviceDate.fromMillisAdjusted(earliestDate, config);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns the habitat upgrade orders.
     * 
     * @return the habitat upgrade orders.
     */
    public OrderList<HabitatType> getUpgradeOrders() {
        return mHabitatUpgradeOrderContentProvider.get();
    }

    public boolean hasKnowledge(Knowledge k) {
        return (getKnowledges() != null && ArrayUtils.contains(getKnowledges(), k.primaryKey));
    }

    /**
     * Checks if all buildings of this habitat are enabled and have their required knowledges present.
     * 
     * @return <code>true</code> if the requirements are met, <code>false</code> otherwise
     */
    public boolean meetsBuildingRequirements(GameSession context, int[] units) {
        boolean result = true;
        GameModel gameModel = context.activeWorld.gameModel;
        for (int buildingId : getBuildings()) {
            // Buildings unknown to the game model are logged and skipped instead of failing the
            // whole check.
            Building c = (Building) gameModel.buildingList.findByPrimaryKey(buildingId);
            if (c == null) {
                Logger.error(Habitat.class.getName(), "building is null", new NullPointerException("building is null"));
                continue;
            }
            if (!c.isEnabled()) {
                result = false;
                break;
            }
            if (c.requiresKnowledge()) {
                // Only the required knowledges that also appear in units are checked against this
                // habitat's knowledges.
                if (mKnowledges == null || !ArrayUtils.containsAll(mKnowledges, ArrayUtils.intersect(units, c.requiredKnowledges))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return the fortress expansions on this habitat.
     */
    public HabitatCollection getFortressExpansions() {
        return mFortressExpansionContentProvider.get();
    }

    /**
     * Find the upgradable for a certain building.
     * 
     * @param building
     *            the building to search for.
     * @return <code>null</code> in case no upgrade is possible.
     */
    public BuildingUpgrade findUpgradeForBuilding(Building building) {
        BuildingUpgrades orders = new BuildingUpgrades();
        orders.addAll(getBuildingUpgrades());

        BuildingUpgrade result = null;
        Iterator it = orders.iterator();
        while (it.hasNext()) {
            BuildingUpgrade order = (BuildingUpgrade) it.next();
            // No break here, so when several upgrades share the building type the last one in the
            // copied list is returned.
            if (order.getBuildingTypeId() == building.getTypeId())
                result = order;
        }
        return result;
    }

    /**
     * Returns the missions that can be performed with the units on a habitat, independent of its cooldown etc.
     * 
     * @param context
     */
    public MissionList getMissions(GameSession context) {
        MissionList list = getBuildingMissions(context.activeWorld, null);
        return filterMissions(list);
    }

    /**
     * Returns the missions that can be mission target.
     * 
     * @param context
     */
    public MissionList getFilteredMissions(GameSession context) {
        MissionList list = getBuildingMissions(context.activeWorld, null);
        list = context.missionManager.filterAvailable(this, list);
        MissionList filteredList = filterMissions(list);

        return filteredList;
    }

    public boolean hasResources(GameSession context, SparseIntArray resources) {
        boolean hasResources = true;
        HabitatResources res = getResources();
        // The loop stops at the first resource that falls short, so the result is true only if
        // every entry is covered. An empty map gives true.
        for (int i = 0; i < resources.size() && hasResources; i++) {
            final int key = resources.keyAt(i);
            final int value = resources.valueAt(i);
            // resource 6 is taken from the player, not from the habitat
            if (context.activeWorld.hasPlayer() && key == 6) {
                hasResources = context.activeWorld.player.getGold() >= value;
            } else {
                Resource r = res.get(key);
                hasResources = (r != null && r.getAmount() >= value);
            }
        }
        return hasResources;
    }

    /**
     * Gathers up all modifiers for Buildings and Knowledges.
     * 
     * @return the list of modifiers which affects the habitat
     */
    public ModifierList getModifiers(GameModel gameModel) {
        ModifierList sortedModifiers = new ModifierList();
        HabitatBuildings buildings = getBuildings();
        if (buildings != null && buildings.size() > 0) {
            for (int buildingId : buildings) {
                Building c = (Building) gameModel.buildingList.findByPrimaryKey(buildingId);
                if (c != null && c.modifiers != null && c.modifiers.length > 0) {
                    for (int i : c.modifiers) {
                        sortedModifiers.add(gameModel.modifierList.findByPrimaryKey(i));
                    }
                }
            }
        }
        int[] knowledges = getKnowledges();
        if (knowledges != null && knowledges.length > 0) {
            for (int knowledgeId : knowledges) {
                Knowledge k = (Knowledge) gameModel.knowledgeList.findByPrimaryKey(knowledgeId);
                if (k != null && k.modifiers != null && k.modifiers.length > 0) {
                    for (int i : k.modifiers) {
                        sortedModifiers.add(gameModel.modifierList.findByPrimaryKey(i));
                    }
                }
            }
        }

        return sortedModifiers;
    }

    /**
     * Calculates how many units of the given type can be built with the resources on this habitat.
     * 
     * @param activeWorld
     *            the active world
     * @return the buildable amount, <code>0</code> if the unit cannot be built here
     */
    public int getMaxBuildableAmount(Unit u, ActiveWorld activeWorld) {
        int retVal = 0;
        // Every required knowledge must be present on this habitat; a single missing one returns 0
        // before buildings or resources are checked.
        if (u.requiredKnowledges != null && u.requiredKnowledges.length > 0) {
            for (int i : u.requiredKnowledges) {
                if (getKnowledges() == null || getKnowledges().length == 0 || !ArrayUtils.contains(getKnowledges(), i)) {
                    // We do not know all necessary knowledges. Therefore unit is not present. Return value is already 0;
                    return retVal;
                }
            }
        }

        Building h;
        boolean hasBuilding = false;
        for (int buildingId : getBuildings()) {
            h = (Building) activeWorld.gameModel.buildingList.findByPrimaryKey(buildingId);
            if ((h != null) && (h.producibleUnits != null) && (ArrayUtils.contains(h.producibleUnits, u.primaryKey))) {
                hasBuilding = true;
            }
            if (hasBuilding)
                break;
        }

        if (hasBuilding) {
            HabitatResources resources = getResources();
            SparseIntArray requirements = u.buildResourceDictionary;

            // -1 marks that no limit has been taken yet; the smallest quotient over all required
            // resources becomes the buildable amount.
            int amount = -1;
            for (int i = 0; i < requirements.size(); i++) {
                final int resourceId = requirements.keyAt(i);
                final int count = requirements.valueAt(i);

                Resource localRes = resources.get(resourceId);
                // Each required cost is scaled by the active artifact cost factor before dividing.
                // Example: 1000 wood with a cost of 100 scaled by 0.8 to 80 gives 12 units.
                // A cost that scales to zero counts as 1, so the division cannot throw.
                int localAmount = localRes.getAmount() / Math.max(Habitat.scaleResourceCost(activeWorld, count), 1);

                if (amount == -1 || localAmount < amount) {
                    amount = localAmount;
                }

            }

            // Volume use adds one more limit, so the unit count may also not exceed the stored
            // volume resource divided by the volume per unit.
            if (u.volumeResource > 0) {
                Resource localRes = resources.get(u.volumeResource);
                int localAmount = localRes.getAmount() / u.volumeAmount;

                if (amount == -1 || localAmount < amount) {
                    amount = localAmount;
                }
            }
            // If the unit needs no resources and no volume, amount stays -1 and that is returned.
            retVal = amount;
        }

        return retVal;
    }


    /**
     * Calculates the cost for an individual unit based on the current active artifact set.
     * 
     * @param world
     *            the active world.
     * @param costSpec
     *            the default cost.
     * @return the actual cost.
     */
    public static int scaleResourceCost(ActiveWorld world, int costSpec) {
        // The factor is applied to the whole cost and then floored, so fractional costs round
        // down.
        int modifiedCost = (int) Math.floor(ArtifactBase.getCostFactor(1, world) * costSpec);
        return modifiedCost;
    }

    /**
     * Returns the buildingMissions
     * 
     * @param activeWorld
     * @param agendaBuilding
     * @return Returns the buildingMissions.
     */
    public MissionList getBuildingMissions(ActiveWorld activeWorld, Building agendaBuilding) {
        // Get buildings available on this habitat
        BuildingList buildingList;
        HabitatBuildings buildings = getBuildings();
        if (agendaBuilding == null) {
            buildingList = buildings.getBuildingList(activeWorld.gameModel);
        } else {
            buildingList = new BuildingList(1);
            buildingList.insertSorted(agendaBuilding);
        }

        MissionList buildingMissions;
        if (buildingList != null) {

            MissionList worldMissions = activeWorld.gameModel.missionList;

            // With a single building, that building's filtered list is used directly instead of a
            // merged copy.
            if (buildingList.size() == 1) {
                buildingMissions = worldMissions.filterByIds((Building) buildingList.get(0));
            } else {
                buildingMissions = new MissionList();
                for (Iterator it = buildingList.iterator(); it.hasNext();) {
                    Building building = (Building) it.next();
                    buildingMissions.addAll(worldMissions.filterByIds(building));
                }
            }

        } else {
            buildingMissions = new MissionList(0);
        }

        // Player unlocks narrow the list only when the player has at least one unlocked mission;
        // an empty set leaves it unfiltered.
        if (activeWorld.player != null && activeWorld.player.getUnlockedMissions() != null && !activeWorld.player.getUnlockedMissions().isEmpty()) {
            buildingMissions = buildingMissions.filterByPlayer(activeWorld.player);
        }
        return buildingMissions;
    }

    /**
     * Picks the missions that can be started on this habitat, grouped by occurrence.
     */
    public MissionList filterMissions(MissionList missions) {
        MissionList list = new MissionList();
        Set<Integer> usedMissionIds = new HashSet<Integer>();
        // Occurrence groups are walked from the last value to the first, and usedMissionIds
        // carries the missions already chosen so later checks in canStartWith can see them.
        for (int i = Mission.Occurrence.BY_VALUE.size() - 1; i >= 0; i--) {
            MissionList m = missions.filterByOccurrence(Mission.Occurrence.BY_VALUE.valueAt(i));
            if (m.isEmpty())
                continue;

            for (int mIndex = m.size() - 1; mIndex >= 0; mIndex--) {
                Mission mission = (Mission) m.get(mIndex);
                boolean canStartWithMission = mission.canStartWith(this, missions, usedMissionIds);
                if (canStartWithMission) {
                    list.insertSorted(mission);
                    usedMissionIds.add(mission.primaryKey);
                }
            }
        }
        return list;
    }

    /**
     * @return <code>true</code>, in case the knowledge orders have reached the slot limit for this habitat type, <code>false</code> otherwise.
     */
    public boolean isKnowledgeQueueFull(Empire empire) {
        boolean result = false;
        Integer constructionSlots = empire.orderSlots.get(getType());
        if (constructionSlots != null)
            result = constructionSlots > 0 && getKnowledgeOrders().size() >= constructionSlots;
        return result;
    }

    /**
     * Finds the habitat upgrade offered by the destroyable buildings of this habitat.
     */
    public HabitatUpgrade findUpgradeForModel(GameModel model) {
        HabitatUpgrade h = null;
        BuildingList list = getBuildings().getDestroyableBuildings(model);
        if (list != null) {
            Set<Integer> upgradeSet = new HashSet<Integer>();

            for (Iterator it = list.iterator(); it.hasNext();) {
                Building b = (Building) it.next();
                upgradeSet.addAll(ArrayUtils.toList(b.habitatUpgrades));
            }

            int[] ids = ArrayUtils.toIntArray(upgradeSet);
            h = findUpgradeByIds(model, ids);
        }
        return h;
    }

    public HabitatUpgrade findUpgradeByIds(GameModel model, int[] ids) {
        HabitatUpgrade upgrade = null;
        Type ownType = this.getType();
        for (int hId : ids) {
            HabitatUpgrade h = (HabitatUpgrade) model.habitatUpgradeList.findByPrimaryKey(hId);
            // A base is offered only the FortressCenter upgrade and a fortress center only
            // FortressConstruction; the first id that matches in array order wins.
            if (h != null && ((PublicHabitat.Type.BASE.equals(ownType) && "FortressCenter".equals(h.identifier))
                    || (PublicHabitat.Type.FORTRESS_CENTER.equals(ownType) && "FortressConstruction".equals(h.identifier)))) {
                upgrade = h;
                break;
            }
        }
        return upgrade;
    }

    /**
     * Returns a message text explaining why there are no actions available for this habitat
     */
    public String getNoActionsMessage(GameSession context) {
        int maximumDistance = (int) (getMaxTroopDistance() / context.activeWorld.config.fieldDistance);
        return context.getString(R.string.no_actions_available_castle_is_too_far_away_troops_of_selected_castle_are_only_trained_for_distances_up_to_xd_fields, maximumDistance);
    }

    @Override
    public String toString() {
        String habitatName;
        try {
            // Looking up the name without a Context may throw; the fallback text keeps toString
            // from failing.
            habitatName = getName((Context) null);
        } catch (Exception e) {
            habitatName = "Free player " + getId();
        }
        return String.format("[name: %s, player: %s]", habitatName, getPlayer());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // An id of 0 hashes like an unset id, so every habitat with id 0 gets the same hash of 31.
        if (getId() != 0)
            result = Integer.valueOf(getId()).hashCode();
        result = prime + result;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Habitat) {
            // Equality depends only on the id, which agrees with hashCode, so copies of a habitat
            // with the same id are equal.
            result = (this == obj || getId() == ((Habitat) obj).getId());
        }
        return result;
    }

    @Override
    public void initialize() {
        // nothing to do
    }

    @Override
    public void update(ServerParsable parsable) {
        super.update(parsable);
        if (parsable instanceof HabitatDescriptor) {
            HabitatDescriptor descriptor = (HabitatDescriptor) parsable;
            // Detail fields are replaced only when the descriptor has details and the field is
            // present, so a summary update keeps the last known values.
            if (descriptor.hasDetails()) {
                if (descriptor.creationDate != null) {
                    mCreationDate = BkDeviceDate.fromMillisAdjusted(descriptor.creationDate.getTime(), descriptor.config);
                }
                if (descriptor.knowledges != null) {
                    mKnowledges = descriptor.knowledges;
                }
                if (descriptor.resources != null) {
                    // A fresh map is filled and then swapped in whole, so readers never see a
                    // half-updated resource set.
                    HabitatResources resources = new HabitatResources(descriptor.resources.size());
                    for (int i = 0; i < descriptor.resources.size(); i++) {
                        int key = descriptor.resources.keyAt(i);
                        ServerResource serverResource = descriptor.resources.valueAt(i);
                        // Each server resource is given the descriptor's config before conversion
                        // so its timestamps use that server's time.
                        serverResource.config = descriptor.config;
                        Resource resource = new Resource();
                        resource.update(serverResource);
                        resources.put(key, resource);
                    }
                    mResources = resources;
                }
                if (descriptor.buildings != null) {
                    mBuildings = descriptor.buildings;
                }
                if (descriptor.habitatType >= 0) {
                    mType = Type.fromValue(descriptor.habitatType);
                }
            }
            if (descriptor.nextLegalRestockDate != null) {
                mNextLegalRestockDate = BkDeviceDate.fromMillisAdjusted(descriptor.nextLegalRestockDate.getTime(), descriptor.config);
            }
            if (descriptor.transitCount >= 0) {
                mTransitCount = descriptor.transitCount;
            }
            if (descriptor.nextTransitArrivalDate != null) {
                mNextTransitArrivalDate = BkDeviceDate.fromMillisAdjusted(descriptor.nextTransitArrivalDate.getTime(), descriptor.config);
            } else if (mTransitCount == 0) {
                mNextTransitArrivalDate = null;
            }
            // Unlike the other fields, the cooldown is always overwritten, even by a summary
            // descriptor.
            mRestockResourcesCooldown = descriptor.restockResourcesCooldown;
        }
    }

    @Override
    public void updateReferences(Database database, ServerParsable parsable) {
        super.updateReferences(database, parsable);
        if (parsable instanceof HabitatDescriptor) {
            HabitatDescriptor descriptor = (HabitatDescriptor) parsable;
            if (descriptor.hasDetails()) {
                if (descriptor.buildingUpgrades != null) {
                    mBuildingUpgradeContentProvider.update(database, descriptor.buildingUpgrades);
                }
                if (descriptor.habitatUnits != null) {
                    mHabitatUnitContentProvider.update(database, descriptor.habitatUnits);
                }
                if (descriptor.externalHabitatUnits != null) {
                    mExternalHabitatUnitsContentProvider.update(database, descriptor.externalHabitatUnits);
                }
                if (descriptor.transits != null) {
                    mTransitsContentProvider.update(database, descriptor.transits);
                }
                if (descriptor.unitOrders != null) {
                    mUnitOrdersContentProvider.update(database, descriptor.unitOrders);
                }
                if (descriptor.missions != null) {
                    mRunningMissionsContentProvider.update(database, descriptor.missions);
                }
                if (descriptor.knowledgeOrders != null) {
                    mHabitatKnowledgeOrdersContentProvider.update(database, descriptor.knowledgeOrders);
                }
                if (descriptor.buffs != null) {
                    mHabitatBuffContentProvider.update(database, descriptor.buffs);
                }
                if (descriptor.upgradeOrders != null) {
                    mHabitatUpgradeOrderContentProvider.update(database, descriptor.upgradeOrders);
                }
                if (descriptor.fortressExpansions != null) {
                    mFortressExpansionContentProvider.update(database, descriptor.fortressExpansions);
                }
            }
        }
    }

    public boolean canRestock() {
        return !getResources().isFull() &&
                (getNextLegalRestockDate() == null || !getNextLegalRestockDate().after(new Date()));
    }

    public boolean canBuild(Building agendaBuilding, ActiveWorld world) {
        boolean canBuild = false;
        Building pBuilding = getBuildings().findNextLevel(agendaBuilding, world.gameModel);
        if (pBuilding != null)
            canBuild = pBuilding.canBeBuilt(world, this);
        return canBuild;
    }

    /**
     * <p>Calculates how many units of the given type are still available.</p>
     * <p>The max available amount is total amount of units minus units which are present on the current habitat minus units which are build on the
     * current habitat. Negative result are transformed to '0'.</p>
     * 
     * @return the available amount, never negative.
     */
    public int getAvailableUnits(Unit unitType, int totalAmount, MissionList missions) {
        int available = totalAmount;

        HabitatUnitsList habitatUnits = getHabitatUnits();
        int localUnitCount = habitatUnits.getUnits().get(unitType.primaryKey, 0);
        available = available - localUnitCount;

        UnitOrders unitOrders = getUnitOrders();
        for (Iterator it = unitOrders.iterator(); it.hasNext();) {
            UnitOrder unitOrder = (UnitOrder) it.next();
            if (unitType.primaryKey == unitOrder.getUnitId()) {
                available = available - unitOrder.getAmount();
            }
        }

        HabitatMissions missionOrders = getRunningMissions();
        for (Iterator it = missionOrders.iterator(); it.hasNext();) {
            MissionOrder missionOrder = (MissionOrder) it.next();
            if (missionOrder != null) {
                Mission mission = missionOrder.findMission(missions);
                if (mission != null) {
                    SparseIntArray consumedUnits = mission.unitConsumption;
                    if (consumedUnits != null) {
                        available = available - consumedUnits.get(unitType.primaryKey, 0);
                    }
                }
            }
        }

        // Outgoing transits, transits heading here and external units are all deducted before the
        // final clamp to zero.
        available = available - getActiveTransits().filterOutgoing().getCount(unitType);
        
        // transits heading to this habitat
        Transits ownTransits = getActiveTransits().filterByDestination(getId());
        available = available - ownTransits.getCount(unitType);
        
        // external units
        HabitatUnitsList externalHabitatUnitsList = getExternalUnits();
        available = available - externalHabitatUnitsList.allUnits().get(unitType.primaryKey, 0);

        // Deductions can exceed the total, so the result is clamped so it never goes below zero.
        available = Math.max(0, available);

        return available;
    }

    /**
     * Finds out if habitat has units of this type.
     * 
     * @param unitType
     *            the unit type to search for.
     * @return <code>true</code> in case units of this type are present. <code>false</code>otherwise.
     */
    public boolean hasUnitType(Unit unitType) {
        boolean result = false;

        result = getHabitatUnits().hasUnitsOf(unitType);

        return result;
    }

    public HabitatType findRunningUpgrade(HabitatUpgradeList habitatUpgrades) {
        HabitatType h = null;
        OrderList<HabitatType> orders = getUpgradeOrders();
        if (!orders.isEmpty()) {
            for (HabitatType order : orders) {
                // An order without a target habitat counts only if it is one of the two fortress
                // upgrades; an order with a target counts only if it targets this habitat.
                if (order.getTargetHabitat() == null) {
                    HabitatUpgrade upgrade = (HabitatUpgrade) habitatUpgrades.findByPrimaryKey(order.getUpgradeId());
                    if (upgrade != null
                            && ("FortressConstruction".compareTo(upgrade.identifier) == 0 || "FortressCenter"
                                    .compareTo(upgrade.identifier) == 0)) {
                        h = order;
                        break;
                    }
                } else {
                    if (order.getTargetHabitat().getId() == getId()) {
                        h = order;
                        break;
                    }
                }
            }
        }
        return h;
    }

}
