package com.dorrefen.bk.model.server;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.PlistConverter;

import app.model.collections.MissionList;
import app.model.collections.ModifierList;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Set;

import galvodex.Extract;

import app.support.StringIds;

/**
 * groupId, duration and tagId start at -1. loadFromServer fills them, and the getters reload while
 * any is still -1.
 */
public class Mission extends AbstractUpgradeableModelObject {

    public static enum RequiredCondition {
        MISSING_RESOURCES,
        MISSING_TROOPS,
        ALREADY_RUNNING,
    }

    public static enum Occurrence {
        PERMANENT(0), HOURLY(1), DAILY(2), WEEKLY(3), BIWEEKLY(4), MONTHLY(5), BIMONTHLY(6), QUARTERLY(7), SEMIANNUALLY(8), ANNUALLY(9);

        public final int value;
        /**
         * Maps the server integer to its constant. fromValue returns null for a value with no
         * constant, e.g. 10.
         */
        public static final SparseArray<Occurrence> BY_VALUE = new SparseArray<>();
        static {
            for (Occurrence occurrence : values()) {
                BY_VALUE.put(occurrence.value, occurrence);
            }
        }
        Occurrence(int value) {
            this.value = value;
        }

        public static Occurrence fromValue(int value) {
            return BY_VALUE.get(value);
        }
    }

    @Extract
    public int[] habitatTypeArray = new int[0];

    private int groupId = -1;

    private int duration = -1;

    private int tagId = -1;

    @Extract
    public SparseIntArray resourceConsumption;

    /**
     * Amount of units that are needed to start this mission.
     */
    @Extract
    public SparseIntArray unitConsumption;

    @Extract
    public SparseIntArray unitProduction;

    @Extract
    public SparseIntArray resourceProduction;

    @Extract
    public double resourceProductionVariance;

    @Extract
    public double unitProductionVariance;

    @Extract
    double artifactProbability;

    /**
     * Value of an {@link Occurrence}.
     */
    @Extract
    int missionOccurrence = Occurrence.PERMANENT.value;

    @Extract
    String[] artifactProduction = new String[0];

    @Override
    public NSObject toPlist() {
        // Keys written here must match the ones read by the extractor, or the round trip breaks.
        NSDictionary result = (NSDictionary) super.toPlist();
        result.put("habitatTypeArray", NSObject.wrap(this.habitatTypeArray));
        result.put("resourceConsumption", PlistConverter.toDictionary(this.resourceConsumption));
        result.put("unitConsumption", PlistConverter.toDictionary(this.unitConsumption));
        result.put("unitProduction", PlistConverter.toDictionary(this.unitProduction));
        result.put("resourceProduction", PlistConverter.toDictionary(this.resourceProduction));
        result.put("resourceProductionVariance", NSObject.wrap(this.resourceProductionVariance));
        result.put("unitProductionVariance", NSObject.wrap(this.unitProductionVariance));
        result.put("artifactProbability", NSObject.wrap(this.artifactProbability));
        result.put("missionOccurrence", NSObject.wrap(this.missionOccurrence));
        result.put("artifactProduction", PlistConverter.toObjectArray(this.artifactProduction));
        return result;
    }

    /**
     * Applies the mission modifiers of the given list to the base value.
     */
    private BigDecimal applyModifiers(ModifierList modifier, BigDecimal base) {
        // The operator comes from the session defaults. updateDuration passes ONE as the base, so
        // the result acts as a factor on buildDuration.
        String type = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
        BigDecimal result = base;
        Iterator iterator = modifier.iterator();
        while (iterator.hasNext()) {
            Modifier m = (Modifier) iterator.next();
            // Only modifiers of type 1 are used.
            if (m.getType() != 1) continue;
            // Check that this modifier applies to missions.
            if (ArrayUtils.contains(m.targetArray, "Mission"))
                result = Modifier.applyModifier(type, result, m.percentage);
        }
        return result;
    }

    @Override
    protected void loadFromServer() {
        String identifier = this.identifier;
        super.setIdentifier(identifier);
        ResourceManager resourceManager = ResourceManager.getInstance();
        this.nameResId = resourceManager.getStringIdOrDefault("bk_server_mission_" + this.primaryKey, StringIds.defaultName);
        this.groupId = resourceManager.getDrawableId(this.iconName);
        this.tagId = resourceManager.getRawId("mission");
        // duration starts as the unmodified buildDuration. updateDuration later replaces it with
        // the modified value.
        this.duration = this.buildDuration;
    }

    /**
     * Checks if the mission can be unlocked on a given habitat. If the mission is already running,
     * this will return false.
     *
     * @return Returns true, if mission can be unlocked, otherwise false.
     */
    public boolean isUnlockable(OwnedHabitat habitat) {
        // The habitat must offer this mission and there must be no blocking condition. That
        // condition is checked without any other selected missions.
        boolean canBuild = habitat.getBuildingMissions(null).containsObject(this);
        return canBuild && getBlockingCondition(habitat) == null;
    }

    /**
     * Checks if this mission can be started with the given habitat.
     *
     * @return If mission can not be started, function returns one of the conditions why it can not
     * be started, otherwise it returns null.
     */
    public RequiredCondition checkRequiredCondition(OwnedHabitat habitat, MissionList missionList, Set<Integer> selectedMissions) {
        // Check if it is already running at the habitat.
        if (isRunning(habitat)) return RequiredCondition.ALREADY_RUNNING;

        SparseIntArray queuedResources;
        SparseIntArray queuedUnits;

        queuedUnits = new SparseIntArray();
        queuedResources = new SparseIntArray();

        // With a null or empty selection, or no missionList, nothing is queued and only this
        // mission's own needs are compared. Otherwise each other selected mission found in
        // missionList adds its unit consumption and build resources to the totals.
        if (!(selectedMissions == null || selectedMissions.isEmpty() || missionList == null)) {
            // Sum up the troops and resources that the other selected missions need.
            MissionListBase habitatMissions = habitat.getMissions();
            for (int missionPrimaryKey : selectedMissions) {
                // Check if not already running on given habitat
                if (missionPrimaryKey != this.primaryKey &&
                        (habitatMissions.findById(missionPrimaryKey) == null)) {
                    // Check if mission exists
                    Mission currentMission = (Mission) missionList.findById(missionPrimaryKey);
                    // If mission exists, add its units to sum
                    if (currentMission != null) {
                        SparseIntArray currentUnitConsumption = currentMission.unitConsumption;
                        if (null != currentUnitConsumption)
                            ArrayUtils.accumulate(currentUnitConsumption, queuedUnits);
                    }
                    // If mission exists, add its resources to sum
                    if (currentMission != null) {
                        SparseIntArray resourceConsumption = currentMission.buildResourceDictionary;
                        if (null != resourceConsumption)
                            ArrayUtils.accumulate(resourceConsumption, queuedResources);
                    }
                }
            }
        }

        // Any unit need requires a leader group that holds units. Troops are checked before
        // resources, so a mission short of both reports MISSING_TROOPS.
        if (this.unitConsumption != null && this.unitConsumption.size() > 0) {
            HabitatUnitGroup leaderGroup = habitat.getLocalUnitGroups().getFirst();
            // If there's no leader group.
            if (leaderGroup == null || leaderGroup.getUnitAmounts() == null || leaderGroup.getUnitAmounts().size() <= 0) {
                return RequiredCondition.MISSING_TROOPS;
            }

            // Go through unit consumption to see if available.
            for (int i = 0; i < this.unitConsumption.size(); i++) {
                int key = this.unitConsumption.keyAt(i);
                int value = this.unitConsumption.valueAt(i);

                // find out the total required amount: own amount + amount queued through other missions.
                int sumRequirements = queuedUnits.get(key, 0) + value;

                // For example, an own need of 10 of a unit plus 5 queued by other selected
                // missions requires at least 15 in the leader group.
                if (leaderGroup.getUnitAmounts().get(key) < sumRequirements) {
                    return RequiredCondition.MISSING_TROOPS;
                }
            }
        }

        // Check if enough resources.
        if (this.resourceConsumption != null && this.resourceConsumption.size() > 0) {
            HabitatResourceMap resources = habitat.getResources();

            // Go through resource consumption to see if available.
            for (int i = 0; i < this.resourceConsumption.size(); i++) {
                int key = this.resourceConsumption.keyAt(i);
                int value = this.resourceConsumption.valueAt(i);

                // get queued amount for that resource.
                int sumRequirements = queuedResources.get(key, 0) + value;

                // Get real amount of that resource.
                Resource resource = resources.getResource(key);
                // A resource the habitat lacks counts as 0, so any positive need for it fails.
                int resourceAmount = (resource == null ? 0 : resource.getAmount());

                // Compare real amount with sum of all missions' consumed amount.
                if (resourceAmount < sumRequirements) {
                    return RequiredCondition.MISSING_RESOURCES;
                }
            }
        }

        // No missing condition.
        return null;
    }

    public int getDuration() {
        if (!isValid()) {
            loadFromServer();
        }
        return this.duration;
    }

    /** Drawable id of the mission's icon (its icon name); see getGroupId. */
    @Override
    public int getIconRes() {
        return getGroupId();
    }

    /** The mission's picture in lists: its icon; see getGroupId. */
    public int getImageRes() {
        return getGroupId();
    }

    /** The mission's duration in seconds (with the last applied modifiers); see getDuration. */
    public int getDurationSeconds() {
        return getDuration();
    }

    /** The mission's title: its localized name. */
    public String getTitle(android.content.Context context) {
        return getName(context);
    }

    /** String id of the mission's description ("bk_server_mission_" + key + "_description"); the fallback text when there is none. */
    public int getDetailRes() {
        return ResourceManager.getInstance().getStringIdOrDefault("bk_server_mission_" + this.primaryKey + "_description", StringIds.FALLBACK_TEXT);
    }

    /** The key of the mission's sound event: its identifier (as knowledge sounds use theirs). */
    public String getEventKey() {
        return this.identifier;
    }

    /** Applies the modifiers to the mission's duration; see updateDuration. */
    public void updateModifiers(ModifierList modifiers) {
        updateDuration(modifiers);
    }

    /** Sets the modifiers the mission's duration is computed with (an empty list gives the base duration); see updateDuration. */
    public void setModifiers(ModifierList modifiers) {
        updateDuration(modifiers);
    }

    /** Why the mission can't start on the habitat, or null; see getBlockingCondition. */
    public RequiredCondition getRequiredCondition(OwnedHabitat habitat) {
        return getBlockingCondition(habitat);
    }

    public int getGroupId() {
        if (!isValid()) {
            loadFromServer();
        }
        return this.groupId;
    }

    public int getTagId() {
        if (!isValid()) {
            loadFromServer();
        }
        return this.tagId;
    }

    /**
     * Checks if the mission is currently running on the given habitat.
     *
     * @return true if the mission is running on the habitat, otherwise false.
     */
    public boolean isRunning(OwnedHabitat habitat) {
        MissionListBase missions = (MissionListBase) habitat.getMissions();
        return missions.findById(this.primaryKey) != null;
    }

    /**
     * Update duration given an instance of {@code ModifierList}.
     *
     * @param modifiers
     */
    public void updateDuration(ModifierList modifiers) {
        // Loading must come first because loadFromServer resets duration to buildDuration. Running
        // it after the update would discard the modifiers.
        if (!isValid()) {
            loadFromServer();
        }
        BigDecimal modifierValue = BigDecimal.ONE;
        modifierValue = applyModifiers(modifiers, modifierValue);
        // Rounds half to even: buildDuration 5 with a factor of 0.5 gives 2.5, stored as 2. 3600
        // with 0.85 gives 3060.
        this.duration = BigDecimal.valueOf(this.buildDuration).multiply(modifierValue).setScale(0, RoundingMode.HALF_EVEN).intValue();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && this.groupId != -1 && this.duration != -1 && this.tagId != -1;
    }

    public boolean canStart(OwnedHabitat habitat, MissionList missionList, Set<Integer> selectedMissions) {
        return (checkRequiredCondition(habitat, missionList, selectedMissions) == null);
    }

    /**
     * No selection is passed, so only the running state and this mission's own needs are checked.
     */
    public RequiredCondition getBlockingCondition(OwnedHabitat habitat) {
        return checkRequiredCondition(habitat, null, null);
    }

    /**
     * Returns null when missionOccurrence has no matching constant.
     */
    public Occurrence getOccurrence() {
        return Occurrence.fromValue(this.missionOccurrence);
    }
}
