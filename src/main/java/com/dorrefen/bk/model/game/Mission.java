/*
 * Builds a mission from a property-list dictionary, writes it back under the same keys, and checks
 * whether a habitat can start it. parse fills a fresh instance through populate and then calls
 * finish; populate passes each field's current value as the fallback, so absent keys keep the
 * defaults. findMissingRequirement is the shared check behind isPossibleAt, checkRequirements and
 * canStartWith. It tests in a fixed order: already running, then troops, then resources. Costs of
 * other scheduled missions that are not yet running are added to this mission's own costs.
 */
package com.dorrefen.bk.model.game;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.HabitatObject;
import com.dorrefen.bk.model.habitat.HabitatResources;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.IntArrayConverter;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.engine.parsing.ServerParsable;
import galvodex.NSExtractor;

import java.io.Serializable;
import java.util.Set;

public class Mission extends HabitatObject implements ServerParsable, Serializable {
  /**
   * Maps unit id to the count the mission takes from the habitat; it stays null when the parsed
   * dictionary has no "unitConsumption" entry.
   */
  public SparseIntArray unitConsumption;
  public SparseIntArray unitProduction;
  public double unitProductionVariance;
  public SparseIntArray resourceProduction;
  public double resourceProductionVariance;
  /**
   * Defaults to PERMANENT, and populate always overwrites it.
   */
  private Occurrence mMissionOccurrenceType = Occurrence.PERMANENT;
  @Deprecated private double mArtifactProbability;
  @Deprecated private String[] mArtifactProduction = new String[0];

  /**
   * Parses an NSObject as a Mission
   *
   * @param nsObject NSObject containing the values
   * @return Returns the parsed mission
   */
  public static Mission parse(NSObject nsObject) {
    // finish runs only after populate, so any work added to it sees fully parsed fields.
    Mission instance = new Mission();
    populate(instance, nsObject);
    instance.finish();
    return instance;
  }

  private static void populate(Mission reusableInstance, NSObject nsObject) {
    // Inherited fields are filled first, so the code below can overwrite buildDuration and
    // buildResourceDictionary.
    populateHabitatObject(reusableInstance, nsObject);
    if (nsObject instanceof NSDictionary) {
      NSDictionary nsDictionary = (NSDictionary) nsObject;

      // The "duration" key lands in the inherited buildDuration field.
      reusableInstance.buildDuration =
          NSExtractor.INSTANCE.getInt(nsDictionary, "duration", reusableInstance.buildDuration);

      NSObject resourceConsumptionObject = nsDictionary.get("resourceConsumption");
      if (resourceConsumptionObject != null) {
        // Each sub-entry must be a dictionary; any other plist type makes this cast throw
        // ClassCastException.
        NSDictionary resourceConsumptionDictionary = (NSDictionary) resourceConsumptionObject;
        // The array is sized to the entry count before it is filled; the same pattern repeats for
        // the three blocks below.
        reusableInstance.buildResourceDictionary =
            new SparseIntArray(resourceConsumptionDictionary.count());
        NSExtractor.fillSparseIntArray(resourceConsumptionDictionary, reusableInstance.buildResourceDictionary);
      }

      NSObject unitConsumptionObject = nsDictionary.get("unitConsumption");
      if (unitConsumptionObject != null) {
        NSDictionary unitConsumptionDictionary = (NSDictionary) unitConsumptionObject;
        reusableInstance.unitConsumption =
            new SparseIntArray(unitConsumptionDictionary.count());
        NSExtractor.fillSparseIntArray(unitConsumptionDictionary, reusableInstance.unitConsumption);
      }

      NSObject unitProductionObject = nsDictionary.get("unitProduction");
      if (unitProductionObject != null) {
        NSDictionary unitProductionDictionary = (NSDictionary) unitProductionObject;
        reusableInstance.unitProduction =
            new SparseIntArray(unitProductionDictionary.count());
        NSExtractor.fillSparseIntArray(unitProductionDictionary, reusableInstance.unitProduction);
      }

      NSObject resourceProductionObject = nsDictionary.get("resourceProduction");
      if (resourceProductionObject != null) {
        NSDictionary resourceProductionDictionary = (NSDictionary) resourceProductionObject;
        reusableInstance.resourceProduction =
            new SparseIntArray(resourceProductionDictionary.count());
        NSExtractor.fillSparseIntArray(resourceProductionDictionary, reusableInstance.resourceProduction);
      }

      reusableInstance.resourceProductionVariance =
          NSExtractor.INSTANCE.getDouble(nsDictionary, "resourceProductionVariance", reusableInstance.resourceProductionVariance);
      reusableInstance.unitProductionVariance =
          NSExtractor.INSTANCE.getDouble(nsDictionary, "unitProductionVariance", reusableInstance.unitProductionVariance);
      reusableInstance.mArtifactProbability =
          NSExtractor.INSTANCE.getDouble(nsDictionary, "artifactProbability", reusableInstance.mArtifactProbability);
      // The fallback 0 maps to PERMANENT, so a dictionary without "missionOccurrence" gives a
      // permanent mission; a number missing from BY_VALUE yields null.
      reusableInstance.mMissionOccurrenceType = Occurrence.fromValue(
          NSExtractor.INSTANCE.getInt(nsDictionary, "missionOccurrence", 0));
      reusableInstance.mArtifactProduction = NSExtractor.INSTANCE.getStringArray(nsDictionary, "artifactProduction", reusableInstance.mArtifactProduction);

    }
  }

  @Override
  protected void loadDescription(Context context) {
    // The name is looked up by identifier, while the description string id is built from
    // primaryKey, e.g. primaryKey 12 gives "bk_server_mission_12".
    super.loadName(context, identifier);
    this.mDescriptionId = ResourceManager.getInstance().getStringId("bk_server_mission_" + primaryKey);
  }

  public Occurrence getMissionOccurrenceType() {
    return mMissionOccurrenceType;
  }

  public boolean hasArtifactProduction() {
    // False both when the array is null and when it is empty.
    return mArtifactProduction != null && mArtifactProduction.length > 0;
  }

  public void finish() {
  }

  @Override
  public NSObject toDictionary() {
    // Writes the same keys that populate reads, so a dictionary produced here parses back into an
    // equal set of fields.
    NSDictionary dictionary = (NSDictionary) super.toDictionary();

    dictionary.put("duration", NSObject.wrap(buildDuration));
    dictionary.put("resourceConsumption", IntArrayConverter.fromSparseIntArray(buildResourceDictionary));
    dictionary.put("unitConsumption", IntArrayConverter.fromSparseIntArray(unitConsumption));
    dictionary.put("unitProduction", IntArrayConverter.fromSparseIntArray(unitProduction));
    dictionary.put("resourceProduction", IntArrayConverter.fromSparseIntArray(resourceProduction));
    dictionary.put("resourceProductionVariance", NSObject.wrap(resourceProductionVariance));
    dictionary.put("unitProductionVariance", NSObject.wrap(unitProductionVariance));
    dictionary.put("artifactProbability", NSObject.wrap(mArtifactProbability));
    // The occurrence is stored as its numeric value, which fromValue turns back into the enum on
    // parse.
    dictionary.put("missionOccurrence", NSObject.wrap(mMissionOccurrenceType.value));
    dictionary.put("artifactProduction", IntArrayConverter.fromStringArray(mArtifactProduction));

    return dictionary;
  }

  /**
   * @return true if this mission is possible in the given habitat.
   */
  public boolean isPossibleAt(Habitat habitat) {
    // Other scheduled missions are not considered here, because checkRequirements passes null for
    // them.
    return checkRequirements(habitat) == null;
  }


  /**
   * @return the condition that is not met, or null if the mission can be started.
   */
  public RequiredCondition checkRequirements(Habitat habitat) {
    // With null missions and scheduledMissions, only the running state and this mission's own
    // troop and resource costs are checked.
    return findMissingRequirement(habitat, null, null);
  }

  public boolean canStartWith(Habitat habitat, MissionList missions,
                              Set<Integer> scheduledMissions) {
    // Unlike isPossibleAt, this also counts the costs of the other scheduled missions.
    return findMissingRequirement(habitat, missions, scheduledMissions) == null;
  }

  public boolean isRunningIn(Habitat habitat) {
    HabitatMissions running = habitat.getRunningMissions();
    // A mission counts as running when the habitat's running missions hold an entry with this
    // primaryKey.
    return running.getMission(primaryKey) != null;
  }

  /**
   * Returns the first failing condition in the order ALREADY_RUNNING, MISSING_TROOPS,
   * MISSING_RESOURCES, or null when all checks pass.
   */
  public RequiredCondition findMissingRequirement(Habitat habitat, MissionList missions, Set<Integer> scheduledMissions) {

    //this is running, impossible
    if (isRunningIn(habitat)) {
      return RequiredCondition.ALREADY_RUNNING;
    }

    //this will start other running missions -> requires more troops and/or resources
    SparseIntArray additionalUnitConsumptionAll = new SparseIntArray();
    SparseIntArray additionalResourceConsumptionAll = new SparseIntArray();

    // Extra costs are gathered only when both the scheduled set and the mission list are present
    // and the set is not empty; otherwise both accumulators stay empty.
    if (scheduledMissions != null && !scheduledMissions.isEmpty() && missions != null) {
      HabitatMissions runningMissions = habitat.getRunningMissions();
      for (Integer scheduledMission : scheduledMissions) {
        // scheduledMission is an Integer, so this compares it to the int primaryKey after
        // unboxing. The running check looks up scheduledMission, whose costs are already spent.
        if (scheduledMission != primaryKey && runningMissions.getMission(scheduledMission) == null) {
          // Keys that the list cannot resolve give null and add nothing.
          Mission scheduledMissionObject = (Mission) missions.findByPrimaryKey(scheduledMission);

          //add the consumption of the other scheduled missions
          if (scheduledMissionObject != null && scheduledMissionObject.unitConsumption != null) {
            ArrayUtils.accumulate(scheduledMissionObject.unitConsumption, additionalUnitConsumptionAll);
          }

          if (scheduledMissionObject != null && scheduledMissionObject.buildResourceDictionary != null) {
            ArrayUtils.accumulate(scheduledMissionObject.buildResourceDictionary, additionalResourceConsumptionAll);
          }

        }
      }
    }

    //check the troops requirement
    if (unitConsumption != null && unitConsumption.size() > 0) {
      HabitatUnits ids = habitat.getHabitatUnits().getUnitIds();
      // If any units are required and the habitat reports no unit counts at all, the check fails
      // at once.
      if (ids == null || ids.getUnitCounts() == null || ids.getUnitCounts().size() <= 0) {
        //there are no units and we need units -> impossible
        return RequiredCondition.MISSING_TROOPS;
      }
      else {
        //check all requirements
        for (int i = 0; i < unitConsumption.size(); i++) {
          int requiredUnitId = unitConsumption.keyAt(i);
          int requiredUnitCount = unitConsumption.valueAt(i);
          int additionalNeedCount = additionalUnitConsumptionAll.get(requiredUnitId, 0);
          int availableUnitCount = ids.getUnitCounts().get(requiredUnitId);

          // For example, if this mission needs 5 of unit 3 and another scheduled mission needs 4,
          // a habitat with 8 fails, because 8 < 5 + 4.
          if (availableUnitCount < requiredUnitCount + additionalNeedCount)
            return RequiredCondition.MISSING_TROOPS;
        }
      }
    }
    //check the resources requirement
    if (buildResourceDictionary != null && buildResourceDictionary.size() > 0) {
      HabitatResources habitatResources = habitat.getResources();
      for (int i = 0; i < buildResourceDictionary.size(); i++) {
        int requiredResourceId = buildResourceDictionary.keyAt(i);
        int requiredSourceCount = buildResourceDictionary.valueAt(i);
        int additionalNeedCount = additionalResourceConsumptionAll.get(requiredResourceId, 0);
        // Each required resource id is looked up in the habitat's resources and compared with this
        // cost plus the scheduled missions' cost.
        int availableResourceCount = habitatResources.get(requiredResourceId).getAmount();
        if (availableResourceCount < requiredSourceCount + additionalNeedCount){
          return RequiredCondition.MISSING_RESOURCES;
        }
      }
    }
    // Reached only when no check above failed.
    return null;
  }

  public enum RequiredCondition {
    MISSING_RESOURCES,
    MISSING_TROOPS,
    ALREADY_RUNNING
  }

  /**
   * Each constant carries the number used in the "missionOccurrence" key.
   */
  public enum Occurrence {
    PERMANENT(0),
    HOURLY(1),
    DAILY(2),
    WEEKLY(3),
    BIWEEKLY(4),
    MONTHLY(5),
    BIMONTHLY(6),
    QUARTERLY(7),
    SEMIANNUALLY(8),
    ANNUALLY(9);

    /**
     * Filled once in the static block below from every constant, so lookups by number need no
     * scan.
     */
    public static final SparseArray<Occurrence> BY_VALUE = new SparseArray<>();

    static {
      for (Occurrence target : Occurrence.values()) {
        BY_VALUE.put(target.value, target);
      }
    }

    public final int value;

    Occurrence(int value) {
      this.value = value;
    }

    public static Occurrence fromValue(int value) {
      // SparseArray.get returns null for a number with no constant.
      return BY_VALUE.get(value);
    }
  }
}
