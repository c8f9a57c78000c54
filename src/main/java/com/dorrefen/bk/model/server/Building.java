package com.dorrefen.bk.model.server;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.BuildingUpgradeModel;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.PlistConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import galvodex.Extract;

import app.support.StringKeys;
import app.support.StringIds;

import app.model.collections.ModifierList;

import artifacts.BaseBuilder;

/**
 * Represents a server building.
 */
public class Building extends AbstractUpgradableBuildingModelObject {

    @Extract
    public String[] functionArray = new String[0];
    @Extract
    public int[] requiredKnowledgeArray = new int[0];

    @Extract
    public int[] buffFactoryArray = new int[0];
    /** Tells us which resource (resource value) is stored. */
    @Extract
    public int[] storeResourceArray = new int[0];
    @Extract
    public int storeAmount;
    @Extract
    public int marketDistance;
    @Extract
    public SparseArray<SparseIntArray> marketRateDictionary = new SparseArray<>(0);
    @Extract
    public int[] unitDisplayArray = new int[0];

    @Extract
    public int[] unitDestructorArray = new int[0];
    @Extract
    public SparseIntArray generateResourceDictionary = new SparseIntArray();

    @Extract
    public int[] knowledgeFactoryArray = new int[0];
    @Extract
    public int[] missionFactoryArray = new int[0];
    @Extract
    public int[] modifierArray = new int[0];

    /**
     * @see BattleValues
     */
    @Extract
    public BattleValues battleValueDictionary = new BattleValues();
    @Extract
    public SparseIntArray conquestPointsRateDictionary = new SparseIntArray(0);

    @Extract
    public String[] specialExchangeArray = new String[0];
    @Extract
    public int[] upgradeFactoryArray = new int[0];
    @Extract
    public int habitatType = PublicHabitat.Type.BASE.id;
    @Extract
    public String area;
    @Extract
    public String category;
    private int buildingTypeId = -1;
    private int buildActionId = -1;
    @Extract
    int[] unitFactoryArray = new int[0];

    /**
     * Checks if there are enough resources to build this building.
     *
     * @param modifiers
     *         a list of modifiers
     *
     * @return if there are enough resources to build this building
     */
    private boolean hasEnoughResources(final OwnedHabitat habitat, final ModifierList modifiers) {
		// Each base cost is passed through the cost scale for the habitat's player account before
		// any modifier is applied.
		BaseBuilder costScale = CostScale.create().forAccount(habitat.getPlayerAccount());

		// Returns false at the first resource that falls short; an empty cost dictionary means the
		// building is affordable.
		for (int i = 0; i < buildResourceDictionary.size(); i++) {
			int resourceId = buildResourceDictionary.keyAt(i);
			BigDecimal resourceCost = costScale.scale(buildResourceDictionary.valueAt(i));
            // The factor starts at 1 and folds in every type 0 modifier whose target array
            // contains "Building", using the configured operator. It does not depend on the
            // resource, so every cost entry gets the same factor.
            BigDecimal modifier = BigDecimal.ONE;
            String modifierOperator = GameSession2.getInstance().getDefaultValues().battleSystemValues.modifierOperator;
            for (Modifier mod : modifiers) {
                if (mod.getType() == 0 && ArrayUtils.contains(mod.targetArray, "Building")){
                    modifier = Modifier.applyModifier(modifierOperator, modifier, mod.percentage);
                }
            }
            // Rounds half-even to whole units. A scaled cost of 150 with factor 0.9 needs 135;
            // 12.5 rounds to 12 and 13.5 rounds to 14.
            int needed = resourceCost.multiply(modifier).setScale(0, RoundingMode.HALF_EVEN).intValue();
			Resource resource = habitat.getResources().getResource(resourceId);
			// A resource the habitat does not track is skipped, so it never blocks building.
			if (resource != null) {
				if (resource.getAmount() < needed) {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Checks if there is enough volume available to build this building.
	 *
	 * @return if there is enough volume available to build this building
	 */
	private boolean isVolumeAvailable(OwnedHabitat habitat) {
		int volumeResourceId = this.volumeResource;
		// A volume resource id of 0 or less means the building occupies no volume.
		if (volumeResourceId > 0) {
			int volumeConsumption = this.volumeAmount;

			// The previous level is looked up at primary key minus one. If no building has that
			// key, the full volume of this level is required.
			int previousUpgradeKey = this.primaryKey - 1;
			Building lastUpgrade = (Building) (GameSession2.getInstance().getGameState().buildingList).findById(previousUpgradeKey);

			// the previous level already occupies some volume, so only the difference is needed
			int volumeConsumptionLastLevel = 0;
			if (lastUpgrade != null) {
				volumeConsumptionLastLevel = lastUpgrade.volumeAmount;
			}

			Resource resource = habitat.getResources().getResource(volumeResourceId);
			// Only the difference must be free. If this level needs 120 and the previous level
			// used 100, 20 is enough. A missing volume resource never blocks.
			return !(resource != null && (resource.getAmount() < (volumeConsumption - volumeConsumptionLastLevel)));
		}

		return true;
	}

    @Override
    public boolean isValid() {
        // -1 marks ids not yet assigned by initialize(). An unknown type assigns 0, which still
        // counts as valid, so initialization is not repeated.
        return super.isValid() && buildingTypeId != -1 && buildActionId != -1;
    }

    /**
     * Can we build this (and already considering allowed upgrades per building slot)?
     *
     * @param habitat
     *         the habitat containing this building
     * @param modifiers
     *         list of the sessions modifiers
     * @return true if we can build this building
     */
    public boolean canBuild(OwnedHabitat habitat, final ModifierList modifiers) {
        // The checks run against the building found for the queue, not necessarily this object. An
        // empty upgrade chain or a queued final level rejects early.
        Building toBuild = findBuildingFor(habitat.getBuildingQueue());
        return !hasNoUpgrades() && !hasFinishedUpgrade(habitat.getBuildingQueue()) && toBuild != null && toBuild.isBuildable(habitat, modifiers);
    }


    /**
	 * Checks whether the building found for the habitat's queue exists but misses required knowledge.
	 *
	 * @param habitat
	 *            the currently selected habitat, containing this building
	 * @return true if the found building lacks required knowledge
	 */
	public boolean canUpgrade(OwnedHabitat habitat) {
        Building building = findBuildingFor(habitat.getBuildingQueue());
        // A null result gives false, so a building with no previous level never reports missing
        // knowledge.
        return building != null && !building.hasRequiredKnowledge(habitat);
    }

    /**
	 * Checks if this building is buildable.
	 *
	 * @param modifiers
	 *            List of the sessions modifiers
	 * @param habitat
	 *            The currently selected habitat, containing this building
	 * @return Whether we can build this building
	 */
	private boolean isBuildable(OwnedHabitat habitat, final ModifierList modifiers) {
		return hasRequiredKnowledge(habitat) && hasEnoughResources(habitat, modifiers) && isVolumeAvailable(habitat);
	}

    /**
	 * Checks if all knowledges needed to build this building are present in the specified {@link OwnedHabitat}s knowledge list.
	 *
	 * @param habitat
	 *            Habitat containing the knowledge list in which the required knowledges are searched
	 * @return true if there is no required knowledge array or all required knowledges are contained, otherwise false
	 */
    private boolean hasRequiredKnowledge(OwnedHabitat habitat) {
        // A null requirement array is treated as having no requirements.
        return (requiredKnowledgeArray == null || ArrayUtils.containsAll(habitat.getKnowledgeIds(), requiredKnowledgeArray));
    }

    /**
     * Finds the building level preceding the one queued for this building, or the one preceding this building.
     *
     * @param queue
     *         the buildings of the habitat currently in production
     * @return the corresponding building, otherwise null
     */
    public Building findBuildingFor(final BuildingList queue) {
        // Only the first queued order of this building type is considered.
        UpgradableBuildingOrder buildingOrder = (UpgradableBuildingOrder) queue.filterByBuildingType(this).first();
        Building building;
        if (queue.isEmpty() || buildingOrder == null){
            building = getPreviousLevel();
        }
        else {
            // The next level is counted from the level already queued. An order without a building
            // yields null.
            building = buildingOrder.getBuilding();
            if (building != null)
                building = building.getPreviousLevel();
        }
        return building;
    }

    /**
     * Returns the previous building level
     *
     * @return {@code null} if building has no upgrades, otherwise the previous building level
     */
    public Building getPreviousLevel() {
        // The first upgradeTo entry is used as the previous level's key. The result is null when
        // there are no upgrades or the key is not found.
        return (!hasNoUpgrades()) ? (Building) GameSession2.getInstance().getGameState().buildingList.findById(getUpgradeToArray()[0]) : null;
    }

    /**
     * Get array of unit factories this building provides, joined with the given ones.
     *
     * @return array of unit factories this building provides
     */
    public int[] getUnitFactories(int[] additionalUnitFactories) {
        int[] additionalUnitFactoryArray = GameSession2.getInstance().getDefaultValues().additionalUnitFactoryArray;
        // The default extra factories are appended only for buildings without market rates. The
        // order of the result is own, then defaults, then the given factories.
        if (additionalUnitFactoryArray.length > 0 && !hasMarketRates()) {
            return ArrayUtils.concatAll(unitFactoryArray, additionalUnitFactoryArray, additionalUnitFactories);
        } else {
            return ArrayUtils.concatAll(unitFactoryArray, additionalUnitFactories);
        }
    }

    /**
     * Gets the raw resource id for this building's type.
     *
     * @return the raw resource id or 0 if the type is unknown
     */
    public int getBuildingTypeId() {
        // The ids are computed lazily on first access, and again while either is still -1.
        if (!isValid()) {
            initialize();
        }
        return buildingTypeId;
    }

    /**
     * Gets the raw resource id of the build action.
     *
     * @return a raw resource id or 0 if the type is unknown
     */
    public int getBuildActionId() {
        if (!isValid()) {
            initialize();
        }
        return buildActionId;
    }

    /**
     * Checks whether the queue holds an order for this building whose target has no further upgrades.
     */
    public boolean hasFinishedUpgrade(BuildingList queue) {
        //find building
        for (BuildingUpgradeModel upgradeModel: (Iterable<BuildingUpgradeModel>) (Iterable<?>) queue){
            // An order matches when its level equals this building's base key. The building looked
            // up by the order's type id must then have no further upgrades.
            if (upgradeModel.getLevel() == getBaseKey()){
                Building building = (Building) GameSession2.getInstance().getGameState().buildingList.findById(upgradeModel.getTypeId());
                if (building != null && building.hasNoUpgrades()){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initialize() {
        super.initialize();
        ResourceManager resourceManager = ResourceManager.getInstance();

        BuildingType buildingType = BuildingType.fromKey(baseIdentifier);
        // For an unknown type key, both ids become 0. The build action id is the same "build" raw
        // id for every known type.
        buildingTypeId = buildingType != null ? resourceManager.getRawId(buildingType.getSoundIdentifier()) : 0;
        buildActionId = buildingType != null ? resourceManager.getRawId("build") : 0;

        // Falls back to the default building name when no string exists for the base key.
        nameResId = resourceManager.getStringIdOrDefault("bk_server_building_" + getBaseKey(), StringKeys.defaultBuildingName);
    }

    /**
     * String id of the building type's description, looked up by type like the name
     * ("bk_server_building_" + base key + "_description"); the fallback text when there is none.
     */
    public int getDescriptionId() {
        return ResourceManager.getInstance().getStringIdOrDefault("bk_server_building_" + getBaseKey() + "_description", StringIds.FALLBACK_TEXT);
    }

    /** Whether the building researches knowledges; see hasKnowledgeFactors. */
    public boolean hasKnowledgeFactory() {
        return hasKnowledgeFactors();
    }

    /**
     * Whether the building is its kind's last level, whose factories hold what every level offers (the research
     * choice lists each knowledge once, from there).
     */
    public boolean isAvailable() {
        return hasNoUpgrades();
    }

    /** Whether the building recruits units; see hasUnitFactories. */
    public boolean isUnitBuilding() {
        return hasUnitFactories();
    }

    /** Whether the building has units to show (it recruits some); see hasUnitFactories. */
    public boolean hasUnits() {
        return hasUnitFactories();
    }

    /** The level to start next, counted from the level the queue already holds; see findBuildingFor. */
    public Building getNextLevel(final BuildingList queue) {
        return findBuildingFor(queue);
    }

    /** Whether the habitat's building queue holds an order for this building type. */
    public boolean isQueuedIn(final BuildingList queue) {
        return queue != null && !queue.filterByBuildingType(this).isEmpty();
    }

    public boolean hasMarketRates() {
        return marketRateDictionary != null && marketRateDictionary.size() > 0;
    }

    public boolean hasBuffFactors() {
        return buffFactoryArray != null && buffFactoryArray.length > 0;
    }

    public boolean hasUnitDisplays() {
        return unitDisplayArray != null && unitDisplayArray.length > 0;
    }

    public boolean hasKnowledgeFactors() {
        return knowledgeFactoryArray != null && knowledgeFactoryArray.length > 0;
    }

    public boolean hasMissionFactors() {
        return missionFactoryArray != null && missionFactoryArray.length > 0;
    }

    public boolean hasResourceGeneration() {
        return generateResourceDictionary != null && generateResourceDictionary.size() > 0;
    }

    public boolean hasResourceStorage() {
        return storeResourceArray != null && storeResourceArray.length > 0;
    }

    public boolean generatesMainResource(){
        // A resource is a main resource when its id is in the habitat's tracked resource ids.
        return hasResourceGeneration() && ArrayUtils.containsAnyKey(HabitatResourceMap.trackedResourceIds, generateResourceDictionary);
    }

    public boolean storesMainResource(){
        return hasResourceStorage() && ArrayUtils.containsAny(HabitatResourceMap.trackedResourceIds, storeResourceArray);
    }

    public boolean hasUnitFactories() {
        return unitFactoryArray != null && unitFactoryArray.length > 0;
    }

    public boolean hasUpgradeFactors() {
        return upgradeFactoryArray != null && upgradeFactoryArray.length > 0;
    }

    public int[] getMissingKnowledge(final OwnedHabitat habitat) {
        return ArrayUtils.subtract(habitat.getKnowledgeIds(), requiredKnowledgeArray);
	}

    @Override
    public String toString() {
        return identifier + " " + getLevel() + " (" + primaryKey + ")";
    }

    public static final class CostScale extends BaseBuilder {
        private CostScale() {
            super(2);
        }

        public static CostScale create() {
            return new CostScale();
        }
    }

    @Override
    public NSObject toPlist() {
        // The parent writes its keys first. The keys here match the names the extractor reads, so
        // the plist can be extracted again.
        NSDictionary plist = (NSDictionary) super.toPlist();
        plist.put("functionArray", PlistConverter.toObjectArray(functionArray));
        plist.put("requiredKnowledgeArray", NSObject.wrap(requiredKnowledgeArray));
        plist.put("buffFactoryArray", NSObject.wrap(buffFactoryArray));
        plist.put("storeResourceArray", NSObject.wrap(storeResourceArray));
        plist.put("storeAmount", NSObject.wrap(storeAmount));
        plist.put("marketDistance", NSObject.wrap(marketDistance));
        plist.put("marketRateDictionary", PlistConverter.toSparseArrayDictionary(marketRateDictionary));
        plist.put("unitFactoryArray", NSObject.wrap(unitFactoryArray));
        plist.put("unitDisplayArray", NSObject.wrap(unitDisplayArray));
        plist.put("unitDestructorArray", NSObject.wrap(unitDestructorArray));
        plist.put("generateResourceDictionary", PlistConverter.toDictionary(generateResourceDictionary));
        plist.put("knowledgeFactoryArray", NSObject.wrap(knowledgeFactoryArray));
        plist.put("missionFactoryArray", NSObject.wrap(missionFactoryArray));
        plist.put("modifierArray", NSObject.wrap(modifierArray));
        plist.put("battleValueDictionary", battleValueDictionary.toPlist());
        plist.put("conquestPointsRateDictionary", PlistConverter.toDictionary(conquestPointsRateDictionary));
        plist.put("specialExchangeArray", PlistConverter.toObjectArray(specialExchangeArray));
        plist.put("upgradeFactoryArray", NSObject.wrap(upgradeFactoryArray));
        plist.put("habitatType", NSObject.wrap(habitatType));
        plist.put("area", NSObject.wrap(area));
        plist.put("category", NSObject.wrap(category));
        return plist;
    }
}
