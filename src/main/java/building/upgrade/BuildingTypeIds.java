/*
 * Builds the display data for a building's upgrade screen. createUpgradeInfo turns a building spec
 * into a HabitatBuilding that holds modifier-scaled resource costs, a formatted build duration, a
 * queue status code, detail rows and market-rate rows. getBuildingDetailRows produces the detail
 * rows and calls getStoreResourceRows for storage buildings. getCostRows and getExchangeRateRows
 * turn nested resource dictionaries into parent rows with child value items. Every formatting step
 * reads number and feature settings from the GameSession2 default values, so the session must be
 * loaded before these static helpers run. getBuildingTypeId and getResourceTurns are standalone
 * lookups keyed by building name.
 */
package building.upgrade;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.model.collections.CorpsDescriptor;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import app.support.DrawableIds;
import app.support.Separator;
import app.support.StringIds;

import time.DurationFormatter;

import artifacts.BaseBuilder;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import game.text.TextFormats;

import kotlin.Triple;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public abstract class BuildingTypeIds {


    /**
     * Returns null unless buildingSpecs has a non-empty build resource dictionary. Otherwise
     * nextLevelBuildingSpecs must be non-null, because the queue status step dereferences it.
     * isAlreadyUpgrading switches the detail rows and market-rate rows to nextLevelBuildingSpecs,
     * while the costs, duration and status always come from buildingSpecs.
     */
    public static HabitatBuilding createUpgradeInfo(Context context,
                                                    ModifierList modifiers,
                                                    boolean isAlreadyUpgrading,
                                                    Building buildingSpecs,
                                                    Building nextLevelBuildingSpecs,
                                                    GameModel gameModel,
                                                    OwnedHabitat habitat,
                                                    BuildingList uniqueBuildingQueue,
                                                    BaseBuilder baseBuilder
    ) {
        HabitatBuilding upgradeInfo = null;
        if (buildingSpecs != null
                && buildingSpecs.buildResourceDictionary != null
                && buildingSpecs.buildResourceDictionary.size() > 0) {

            ResourceManager resourceManager = ResourceManager.getInstance();

            AbstractModelList<GameResource> allGameResources = gameModel.resources;

            HabitatResourceMap ownedHabitatResources = habitat.getResources();

            SparseIntArray buildingResourceDict = buildingSpecs.buildResourceDictionary;

            // Keyed by resource icon id in insertion order. Each Triple holds the formatted
            // amount, the resource's name resource id and whether the habitat currently owns at
            // least that amount.
            Map<Integer, Triple<String, Integer, Boolean>> upgradeCosts = new LinkedHashMap<>(buildingResourceDict.size());

            BigDecimal modifier = BigDecimal.ONE;
            DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
            String modifierOperator = defaultValues.battleSystemValues.modifierOperator;

            // Folds every type-0 modifier whose target array contains "Building" into one factor,
            // starting from 1 and combining with the operator from the battle system defaults;
            // other modifiers leave the costs as they are.
            for (Modifier applyModifier : modifiers) {
                if (applyModifier.getType() == 0 && ArrayUtils.contains(applyModifier.targetArray, "Building")) {
                    modifier = Modifier.applyModifier(modifierOperator, modifier, applyModifier.percentage);
                }
            }

            for (int i = 0; i < buildingResourceDict.size(); i++) {
                int key = buildingResourceDict.keyAt(i);
                GameResource resourceCost = allGameResources.findById(key);
                Resource ownedResource = ownedHabitatResources.getResource(key);

                // A cost whose resource is unknown to the game model or absent from the habitat is
                // skipped and produces no entry.
                if (resourceCost != null && ownedResource != null) {
                    BigDecimal amount = baseBuilder.toBigDecimal(buildingResourceDict.valueAt(i));
                    BigDecimal value = amount.multiply(modifier);
                    // Rounds half-to-even. For example, a base of 100 with a factor of 0.925 gives
                    // 92.5, which becomes 92, and the affordability flag compares this rounded
                    // value with the owned amount.
                    int intValue = value.setScale(0, RoundingMode.HALF_EVEN).intValue();

                    String amountString = resourceManager.formatNumberWithOptions(intValue, defaultValues.featureThousandSeparatorDetailViews);
                    upgradeCosts.put(resourceCost.getIconId(), new Triple<>(amountString, resourceCost.getNameResId(), intValue <= ownedResource.getAmount()));
                }
            }

            // The volume cost is not scaled by the modifier factor. Because it is put last, it
            // replaces any cost entry that shares its icon id.
            if (buildingSpecs.volumeResource > 0 && buildingSpecs.volumeAmount > 0) {
                GameResource resourceCost = allGameResources.findById(buildingSpecs.volumeResource);
                Resource ownedResource = ownedHabitatResources.getResource(buildingSpecs.volumeResource);

                if (resourceCost != null && ownedResource != null) {
                    int totalCargo = buildingSpecs.volumeAmount;
                    // Only the increase over the level this spec upgrades from is charged. For
                    // example, a volumeAmount of 30 over a previous level with 20 yields 10; with
                    // no previous level found, the full 30 is charged.
                    Building previousLevelBuilding = (Building) gameModel.buildingList.findById(buildingSpecs.getUpgradeOf());
                    if (previousLevelBuilding != null) {
                        totalCargo -= previousLevelBuilding.volumeAmount;
                    }

                    String amountString = resourceManager.formatNumberWithOptions(totalCargo, defaultValues.featureThousandSeparatorDetailViews);
                    upgradeCosts.put(resourceCost.getIconId(), new Triple<>(amountString, resourceCost.getNameResId(), totalCargo <= ownedResource.getAmount()));
                }
            }


            // buildDuration is in seconds and is converted to milliseconds for the formatter.
            String duration = DurationFormatter.format(TimeUnit.SECONDS.toMillis(buildingSpecs.buildDuration));
            upgradeInfo = new HabitatBuilding(buildingSpecs, upgradeCosts, duration);

            // Work out the building's status against the upgrade queue.
            Building firstUniqueBuilding = (!uniqueBuildingQueue.isEmpty()) ? (Building) gameModel.buildingList.findById(uniqueBuildingQueue.get(uniqueBuildingQueue.size() - 1).getTypeId()) : null;
            int buildingLevel;

            // Used only in the last status branch: when it is non-null and its level differs from
            // this spec's level the status is 3, otherwise 2.
            AbstractUpgradableBuildingModelObject firstInQueue = nextLevelBuildingSpecs.findBuildingFor(uniqueBuildingQueue);

            // Status 1 needs three things: the queue's last order must resolve to a building whose
            // level is at or above this spec's level, and some order in the queue must carry this
            // spec's primary key as its type id. Failing that, status 0 applies when this level
            // does not exceed the level of nextLevelBuildingSpecs.
            if (!uniqueBuildingQueue.isEmpty()
                    && firstUniqueBuilding != null
                    && buildingSpecs.getLevel() <= firstUniqueBuilding.getLevel()
                    && java.util.stream.StreamSupport.stream(uniqueBuildingQueue.spliterator(), false).anyMatch(order -> order.getTypeId() == buildingSpecs.primaryKey)) {
                buildingLevel = 1; // in queue
            } else if (buildingSpecs.getLevel() <= nextLevelBuildingSpecs.getLevel()) {
                buildingLevel = 0; // built
            } else {

                if (firstInQueue != null && buildingSpecs.getLevel() != firstInQueue.getLevel()) {
                    buildingLevel = 3; // not the next level
                } else {
                    buildingLevel = 2; // buildable
                }
            }
            // The status code, not a building level, is what goes into setLevel here, so the
            // stored value is always 0 to 3.
            upgradeInfo.setLevel(buildingLevel);

            // Build details
            upgradeInfo.setDependencies(getBuildingDetailRows(
                    context,
                    modifiers,
                    isAlreadyUpgrading ? nextLevelBuildingSpecs : buildingSpecs,
                    gameModel,
                    habitat));


            // Build the upgrade section for this building.
            upgradeInfo.setUpgrades(getCostRows(isAlreadyUpgrading ? nextLevelBuildingSpecs.marketRateDictionary : buildingSpecs.marketRateDictionary, modifiers));
        }

        // Stays null when the spec had no build costs.
        return upgradeInfo;
    }

    /**
     * Returns -1 unchanged when the habitat's current level lookup yields -1. Otherwise it divides
     * the current level by (max level for that name / (upgradeLevel - 1)) in float and truncates
     * back to int. For example, current 6, max 20 and upgradeLevel 5 give 20 / 4 = 5.0, and 6 /
     * 5.0 truncates to 1.
     */
    public static int getResourceTurns(OwnedHabitat habitat, String resourceTypeId, int upgradeLevel, GameModel gameModel) {
        int turns = habitat.getBuildings().getCurrentLevel(GameSession2.getInstance().getGameState(), resourceTypeId);
        if (turns == -1) {
            return turns;
        }
        int total = gameModel.buildingList.maxLevelByName(resourceTypeId);
        turns /= (total / ((float) upgradeLevel - 1));
        return turns;
    }

    // Converts a building name to its numeric building type id
    public static int getBuildingTypeId(String buildingTypeName) {
        // buildingTypeName must be non-null. It is lower-cased with Locale.ROOT so matching does
        // not depend on the device locale, and spaces become underscores, so "Ore Mine" becomes
        // "ore_mine" and maps to 12.
        String type = buildingTypeName;
        type = type.toLowerCase(Locale.ROOT);
        type = type.replaceAll(" ", "_");
        // Stays -1 for any name not listed in the switch.
        int buildingType = -1;

        switch (type) {
            case "keep":
                buildingType = 1;
                break;

            case "arsenal":
                buildingType = 2;
                break;

            case "tavern":
                buildingType = 3;
                break;

            case "library":
                buildingType = 4;
                break;

            case "wall":
                buildingType = 5;
                break;

            case "market":
                buildingType = 6;
                break;

            case "farm":
                buildingType = 7;
                break;

            case "lumberjack":
                buildingType = 8;
                break;

            case "ore_mine":
                buildingType = 12;
                break;

            case "wood_store":
                buildingType = 9;
                break;

            case "quarry":
                buildingType = 10;
                break;

            case "stone_store":
                buildingType = 11;
                break;

            case "ore_store":
                buildingType = 13;
                break;

            default:
        }

        return buildingType;
    }

    /**
     * Returns all resources that can be stored in this building with their stored and maximum amounts
     *
     * @param context        activity context
     * @param buildingSpecs  selected building specification
     * @param gameModel      specific rules about the game
     * @param ownedHabitat   owned habitat
     * @param modifierSource modifiers applied to the storage amount
     * @return list of rows for all the resources which can be stored in this building.
     */
    public static List getStoreResourceRows(Context context, Building buildingSpecs, GameModel gameModel, OwnedHabitat ownedHabitat, ModifierList modifierSource) {
        ResourceManager resourceManager = ResourceManager.getInstance();

        List storeResourceRow = new LinkedList<>();

        // Sorts a copy, so rows appear in ascending resource id without reordering the spec's own
        // array.
        int[] storeResourceArray = Arrays.copyOf(buildingSpecs.storeResourceArray, buildingSpecs.storeResourceArray.length);
        Arrays.sort(storeResourceArray);

        for (int resourceId : storeResourceArray) {
            // Ids unknown to the game model or missing from the habitat's resources are skipped
            // silently.
            GameResource resource = (GameResource) gameModel.resources.findById(resourceId);
            if (resource == null) {
                continue;
            }

            Resource ownedResource = ownedHabitat.getResources().getResource(resource.primaryKey);
            if (ownedResource == null) {
                continue;
            }

            String amountString;
            // Resource id 4 reports its stored amount instead of its general amount; this value is
            // shown only in the non-region branch.
            int storageLevel = resource.primaryKey == 4 ? ownedResource.getStoredAmount() : ownedResource.getAmount();
            // Region-area buildings show just the spec's unmodified storeAmount inside the region
            // storage string. All others show the current amount paired with a capacity passed
            // through applyModifiedValue with target "Building" and type 2.
            if (buildingSpecs.area != null && buildingSpecs.area.equals("REGION")) {
                String amount = resourceManager.formatNumberWithOptions(buildingSpecs.storeAmount, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                amountString = resourceManager.getFormattedStringFromContext(context, StringIds.regionStorageAmount, amount);
            } else {
                int baseStoreAmount = buildingSpecs.storeAmount;
                int actualStoreAmount = modifierSource.applyModifiedValue("Building", 2, baseStoreAmount);

                amountString = TextFormats.formatStringPairAlt(
                        resourceManager.formatNumberWithOptions(storageLevel, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews),
                        resourceManager.formatNumberWithOptions(actualStoreAmount, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews)
                );
            }
            BkValuesView.ValueItem row = new BkValuesView.ValueItem().setIcon2(resource.getIconId()).setText2(amountString).setTooltipRes(resource.getNameResId());
            storeResourceRow.add(row);
        }
        // Raw-typed list of ValueItems, one for each resource known to both the game model and the
        // habitat.
        return storeResourceRow;
    }

    /**
     * will be used for building upgrade costs
     *
     * @param multiResourceCosts  dict of multiresource buildings (special resource -> base resource: cost)
     * @param upgradeModifierList list of modifers which will scale the value
     * @return list of rows with the scaled costs per special resource
     */
    public static List getCostRows(SparseArray<SparseIntArray> multiResourceCosts, ModifierList upgradeModifierList) {
        // Resources come from the session game state rather than a passed-in model.
        AbstractModelList<GameResource> resourceList = GameSession2.getInstance().getGameState().resources;
        List marketRateRow = new ArrayList<>();
        // Builds one parent row for each special resource key, skipping unknown ids. Its children
        // list the modifier-scaled cost for each base resource, each formatted as a pair with 1.
        for (int i = 0; i < multiResourceCosts.size(); i++) {
            int rateId = multiResourceCosts.keyAt(i);
            GameResource specialResource = resourceList.findById(rateId);
            if (specialResource == null) {
                continue;
            }
            SparseIntArray baseCosts = multiResourceCosts.get(rateId);
            SparseIntArray scaledCosts = specialResource.scaleByModifiers(upgradeModifierList, baseCosts);
            // setWidth receives the special resource's primary key.
            BkValuesView.ValueItemSimple row = new BkValuesView.ValueItemSimple().setIcon2(specialResource.getIconId()).setWidth(specialResource.primaryKey);
            row.setTooltipRes(specialResource.getNameResId());
            // Build nested items.
            List<BkValuesView.ValueItem> costItems = new ArrayList<>();
            for (int j = 0; j < scaledCosts.size(); j++) {
                GameResource baseResource = resourceList.findById(scaledCosts.keyAt(j));
                // Unknown base resources are dropped from the children, so a parent row can end up
                // with an empty child list.
                if (baseResource == null) {
                    continue;
                }
                String costValue = TextFormats.formatPair(1, scaledCosts.valueAt(j));
                BkValuesView.ValueItem costItem = new BkValuesView.ValueItem().setIcon2(baseResource.getIconId()).setText2(costValue).setTooltipRes(baseResource.getNameResId());
                costItems.add(costItem);
            }
            row.setChildren(costItems);
            row.enableRightPadding();
            marketRateRow.add(row);
        }
        return marketRateRow;
    }

    /**
     * Like getCostRows, but only the keys of exchangeRate are read. Each row gets exactly one
     * child: the rate against resource 7 taken from the default values.
     */
    public static List getExchangeRateRows(SparseArray<SparseIntArray> exchangeRate) {
        AbstractModelList<GameResource> resourceList = GameSession2.getInstance().getGameState().resources;
        List rateResult = new ArrayList<>();
        for (int i = 0; i < exchangeRate.size(); i++) {
            int rateId = exchangeRate.keyAt(i);
            GameResource specialResource = resourceList.findById(rateId);
            GameResource baseResource = resourceList.findById(7);
            if (specialResource == null || baseResource == null) {
                continue;
            }
            BkValuesView.ValueItemSimple row = new BkValuesView.ValueItemSimple().setIcon2(specialResource.getIconId()).setWidth(specialResource.primaryKey);

            List<BkValuesView.ValueItem> rateItems = new ArrayList<>();
            // Ids other than 5 and 6 leave rateValue as the initial empty string.
            String rateValue = "";
            if (specialResource.getId() == 5) {
                rateValue = TextFormats.formatPair(1, GameSession2.getInstance().getDefaultValues().exchangeRateSpyItem);
            } else if (specialResource.getId() == 6) {
                rateValue = TextFormats.formatPair(1, GameSession2.getInstance().getDefaultValues().exchangeRateConquerItem);
            }
            BkValuesView.ValueItem costItem = new BkValuesView.ValueItem().setIcon2(baseResource.getIconId()).setText2(rateValue);
            rateItems.add(costItem);

            row.setChildren(rateItems);
            row.enableRightPadding();
            rateResult.add(row);
        }
        return rateResult;
    }

    /**
     * Concatenates detail rows in a fixed order: storage rows, generated-resource rows, market
     * distance, the building's modifiers, then battle rows. Each section appears only when the
     * spec carries data for it.
     */
    public static List getBuildingDetailRows(Context context, ModifierList upgradeModifierList, Building buildingSpecs, GameModel gameModel, OwnedHabitat ownedHabitat) {
        List rows = new ArrayList<>();
        ResourceManager resourceManager = ResourceManager.getInstance();

        if (buildingSpecs.hasResourceStorage()) {
            List storeResource = getStoreResourceRows(context, buildingSpecs, gameModel, ownedHabitat, upgradeModifierList);
            rows.addAll(storeResource);
        }

        if (buildingSpecs.hasResourceGeneration()) {
            DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();

            // Generated resources
            int[] resId = ArrayUtils.keysToArray(buildingSpecs.generateResourceDictionary);
            // Production is scaled by the habitat's own modifiers combined with the upgrade
            // modifiers through buildingMultiplier, then rounded half-to-even. For example, 50
            // with a multiplier of 1.1 gives 55.
            ModifierList modifierList = ownedHabitat.getModifiers();
            int blockString = StringIds.resourcesPerHour;
            // With per-day display on, the format string takes a second value, perDayFactor times
            // the rounded amount; otherwise an empty string fills that argument.
            if (defaultValues.featureResourcesPerDay) {
                blockString = StringIds.resourcesPerHourAndDay;
            }

            for (int id : resId) {
                GameResource curResource = (GameResource) gameModel.resources.findById(id);
                if (curResource == null) {
                    continue;
                }

                BigDecimal bd = BigDecimal.valueOf(buildingSpecs.generateResourceDictionary.get(curResource.primaryKey)).multiply(modifierList.buildingMultiplier(upgradeModifierList));
                int generatedAmount = bd.setScale(0, RoundingMode.HALF_EVEN).intValue();

                String generatedPerHourString = (defaultValues.featureResourcesPerDay) ? resourceManager.formatNumberWithOptions(Separator.perDayFactor * generatedAmount, defaultValues.featureThousandSeparatorDetailViews) : "";
                String resourceValueString = resourceManager.formatNumberWithOptions(generatedAmount, defaultValues.featureThousandSeparatorDetailViews);
                String displayValue = resourceManager.getFormattedStringFromContext(context, blockString, resourceValueString, generatedPerHourString);
                BkValuesView.ValueItem row = new BkValuesView.ValueItem().setIcon2(curResource.getIconId()).setText2(displayValue).setTooltipRes(curResource.getNameResId());

                rows.add(row);
            }
        }

        // Shown only for a positive distance; the unit text is fetched and passed as the format's
        // second argument.
        if (buildingSpecs.marketDistance > 0) {
            String gold = resourceManager.getStringFromContext(context, StringIds.marketDistanceUnit);
            String marketDistanceString = resourceManager.getFormattedStringFromContext(context, StringIds.marketDistance, buildingSpecs.marketDistance, gold);
            BkValuesView.ValueItem marketDistance = new BkValuesView.ValueItem().setIcon2(DrawableIds.marketDistanceIcon).setText2(marketDistanceString).setTooltipRes(StringIds.marketDistanceTooltip);
            rows.add(marketDistance);
        }


        // Add modifiers.
        if (!ArrayUtils.isEmpty(buildingSpecs.modifierArray)) {
            // Sorted copy of the modifier ids. Ids unknown to the game model are skipped, and the
            // display name serves as both text and tooltip.
            int[] sortedModifiers = Arrays.copyOf(buildingSpecs.modifierArray, buildingSpecs.modifierArray.length);
            Arrays.sort(sortedModifiers);
            for (int id : sortedModifiers) {
                Modifier modifier = gameModel.modifiers.findById(id);
                if (modifier == null) {
                    continue;
                }
                String name = modifier.getDisplayName(context);
                BkValuesView.ValueItem modifierRow = new BkValuesView.ValueItem().setIcon2(modifier.getIconResource()).setText2(name).setTooltip(name);
                rows.add(modifierRow);
            }
        }

        if (buildingSpecs.battleValueDictionary != null && buildingSpecs.battleValueDictionary.size() > 0) {
            // When any battle values exist, the result always has three battle rows in this order.
            // A missing offense or defense entry shows 0; present values are scaled by
            // scaleBuildingValue before formatting.
            String[] battleTypes = {"Artillery", "Infantry", "Cavalry"};
            for (String battleType : battleTypes) {
                // The descriptor is used only to supply the row icon through corpsId.
                CorpsDescriptor cd = CorpsDescriptor.create(null, battleType);
                Map<String, Integer> valueDict = buildingSpecs.battleValueDictionary.getMap(battleType);

                String defense;
                Integer scaledDefVal = valueDict.get("defense");
                if (scaledDefVal != null) {
                    scaledDefVal = upgradeModifierList.scaleBuildingValue(scaledDefVal);
                    defense = resourceManager.formatNumberWithOptions(scaledDefVal, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                } else {
                    defense = resourceManager.formatNumberWithOptions(0, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                }

                Integer scaledOffVal = valueDict.get("offense");
                String offenseValue = resourceManager.formatNumberWithOptions(scaledOffVal != null ? upgradeModifierList.scaleBuildingValue(scaledOffVal) : 0, GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                BkValuesView.ValueItem offense = new BkValuesView.ValueItem().setIcon2(DrawableIds.offenseIcon).setText2(offenseValue).setTooltipRes(StringIds.offenseTooltip);
                BkValuesView.ValueItem defenseItem = new BkValuesView.ValueItem().setIcon2(DrawableIds.defenseIcon).setText2(defense).setTooltipRes(StringIds.defenseTooltip);
                List<BkValuesView.ValueItem> children = Arrays.asList(offense, defenseItem);

                BkValuesView.ValueItem battleRow = new BkValuesView.ValueItemSimple().setIcon2(cd.corpsId).setChildren(children);
                rows.add(battleRow);
            }
        }
        return rows;
    }
}
