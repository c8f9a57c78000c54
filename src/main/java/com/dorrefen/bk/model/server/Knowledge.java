package com.dorrefen.bk.model.server;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.BuildingKeyList;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.PlistConverter;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import artifacts.BaseBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galvodex.Extract;

import app.support.StringIds;

/**
 * categoryId and tagId start at -1 and are filled by loadFromServer. Their getters call
 * loadFromServer again while either is still -1.
 */
public class Knowledge extends AbstractUpgradeableModelObject {

    @Extract
    public int[] habitatTypeArray = new int[0];

    @Extract
    public int[] requiredKnowledgeArray = new int[0];

    @Extract
    public int[] modifierArray = new int[0];

    private int categoryId = -1;
    private int tagId = -1;

    /**
     * Checks if habitat has enough resources for knowledge object. This function doesn't check for
     * required volume resources.
     *
     * @param habitat  habitat to check
     * @param modifier modifier list to check modifier value
     * @return true if there are enough resources, otherwise false
     */
    private boolean canAffordResources(OwnedHabitat habitat, ModifierList modifier) {
        // Every listed resource must be covered, and a resource the habitat lacks counts as
        // unaffordable. The cost is modified, passed through the account calculator, and rounded
        // up, e.g. 100.2 becomes 101.
        SparseIntArray buildResourceDictionary = this.buildResourceDictionary;
        BaseBuilder builder = CostCalculator.create()
                .withAccount(habitat.getPlayerAccount());
        for (int i = 0; i < buildResourceDictionary.size(); i++) {
            int id = buildResourceDictionary.keyAt(i);
            int baseCost = buildResourceDictionary.valueAt(i);
            int cost = modifier.applyModifiedValue("Knowledge", 0, baseCost);
            cost = builder.calculate(cost).setScale(0, BigDecimal.ROUND_CEILING).intValue();
            Resource resource = habitat.getResources().getResource(id);
            if ((resource == null) || (resource.getAmount() < cost)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the habitat has a building that can produce this knowledge.
     *
     * @param habitat to check
     * @return true if such a building is available, otherwise false.
     */
    private boolean hasFactoryBuilding(OwnedHabitat habitat) {

        // Only buildings whose knowledgeFactoryArray holds this primaryKey count. Ids unknown to
        // the game model are skipped.
        BuildingKeyList buildings = habitat.getBuildings();
        GameModel gm = GameSession2.getInstance().getGameState();
        for (int k = 0; k < buildings.size(); ++k) {
            int buildingId = buildings.getBuildingIndex(k);
            Building building = (Building) gm.buildingList.findById(buildingId);
            if ((building != null) && building.hasKnowledgeFactors()) {
                if (ArrayUtils.contains(building.knowledgeFactoryArray, this.primaryKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any pending order on the habitat is for this knowledge.
     */
    private boolean isQueued(OwnedHabitat habitat) {
        Iterator iterator = habitat.getKnowledgeOrders().iterator();
        while (iterator.hasNext()) {
            HabitatKnowledgeOrder order1 = (HabitatKnowledgeOrder) iterator.next();
            if (order1.getTypeId() == this.primaryKey) {
                return true;
            }
        }
        return false;
    }

    private boolean hasVolumeResources(OwnedHabitat habitat) {
        // With no volume resource (id 0 or less) there is no volume requirement and this returns
        // true. Otherwise the habitat must hold the rounded-up cost, and an absent resource fails.
        boolean result = true;
        if (this.volumeResource > 0) {
            int cost = CostCalculator.create()
                    .withAccount(habitat.getPlayerAccount())
                    .calculate(this.volumeAmount)
                    .setScale(0, BigDecimal.ROUND_CEILING)
                    .intValue();
            Resource resource = habitat.getResources().getResource(this.volumeResource);
            result = (resource != null) && (resource.getAmount() >= cost);
        }
        return result;
    }

    @Override
    public NSObject toPlist() {
        NSDictionary result = (NSDictionary) super.toPlist();
        result.put("habitatTypeArray", PlistConverter.toArray(this.habitatTypeArray));
        result.put("requiredKnowledgeArray", PlistConverter.toArray(this.requiredKnowledgeArray));
        result.put("modifierArray", PlistConverter.toArray(this.modifierArray));
        return result;
    }

    @Override
    public void loadFromServer() {
        super.setIdentifier(this.identifier);
        ResourceManager resourceManager = ResourceManager.getInstance();
        this.nameResId = resourceManager.getStringIdOrDefault("bk_server_knowledge_" + this.primaryKey, StringIds.defaultName);
        this.categoryId = resourceManager.getDrawableId(this.iconName);
        this.tagId = resourceManager.getRawId("knowledge");
    }

    /**
     * Returns the listed modifier with the lowest order, keeping the first one on ties. Ids not in
     * the list are skipped, and null is returned when none match.
     */
    public Modifier getBestModifier(ModifierList modifiers) {
        Modifier result = null;
        int[] modifierArray = this.modifierArray;
        if ((modifierArray != null) && (modifierArray.length > 0)) {
            for (int modifier : modifierArray) {
                Modifier targetModifier = modifiers.findById(modifier);
                if ((targetModifier != null) && ((result == null) || (result.order > targetModifier.order))) {
                    result = targetModifier;
                }
            }
        }
        return result;
    }

    /**
     * Maps each Enables type to the knowledge, units or buildings whose requiredKnowledgeArray
     * holds this primaryKey. Types with no match get no key, so an empty map means nothing is
     * enabled.
     */
    public Map getEnabledItems() {
        GameModel gm = GameSession2.getInstance().getGameState();

        Map result = new HashMap();

        // Get all knowledge items enabled by this knowledge item
        List knowledgeItemsList = new ArrayList<>();
        for (Knowledge aKnowledge : (Iterable<Knowledge>) gm.knowledge) {
            int[] requiredKnowledgeArray = aKnowledge.requiredKnowledgeArray;
            if (requiredKnowledgeArray != null && ArrayUtils.contains(requiredKnowledgeArray, this.primaryKey)) {
                knowledgeItemsList.add(aKnowledge);
            }
        }
        if (knowledgeItemsList.size() > 0) {
            result.put(Knowledge.Enables.KNOWLEDGE, knowledgeItemsList);
        }

        // Get all unit items enabled by this knowledge item
        List unitList = new ArrayList<>();
        for (Unit anUnit : (Iterable<Unit>) gm.units) {
            int[] requiredKnowledgeArray = anUnit.requiredKnowledgeArray;
            if (requiredKnowledgeArray != null && ArrayUtils.contains(requiredKnowledgeArray, this.primaryKey)) {
                unitList.add(anUnit);
            }
        }
        if (unitList.size() > 0) {
            result.put(Knowledge.Enables.UNITS, unitList);
        }

        // Get all building items enabled by this knowledge item
        List buildingList = new ArrayList<>();
        for (Building aBuilding : (Iterable<Building>) gm.buildingList) {
            int[] requiredKnowledgeArray = aBuilding.requiredKnowledgeArray;
            if (requiredKnowledgeArray != null && ArrayUtils.contains(requiredKnowledgeArray, this.primaryKey)) {
                buildingList.add(aBuilding);
            }
        }
        if (buildingList.size() > 0) {
            result.put(Knowledge.Enables.BUILDINGS, buildingList);
        }

        return result;
    }

    public int getCategoryId() {
        if (!isValid()) {
            loadFromServer();
        }
        return this.categoryId;
    }

    /**
     * Returns the type and the instance of the highest priority item which is enabled. If there is
     * no item enabled (enabled Units, Buildings, Knowledge) returns null.
     *
     * @return pair objects, key is the type of the item and value is the model of the item. If
     * there is no items find, returns null.
     */
    public Pair getFirstEnabled() {
        // Picks the present type with the lowest ordinal, so the declaration order of Enables
        // (units, knowledge, buildings) sets the priority.
        Map enabledItems = getEnabledItems();
        Knowledge.Enables type = null;
        for (Iterator i = enabledItems.keySet().iterator(); i.hasNext(); ) {
            Knowledge.Enables current = (Knowledge.Enables) i.next();
            if (type == null || type.ordinal() > current.ordinal()) {
                type = current;
            }
        }
        Pair p = null;
        if (type != null) {
            List<AbstractUpgradeableModelObject> items = (List<AbstractUpgradeableModelObject>) enabledItems.get(type);
            if ((items != null) && (items.size() > 0)) {
                p = Pair.create(type, items.get(0));
            }
        }
        return p;
    }

    public int getTagId() {
        if (!isValid()) {
            loadFromServer();
        }
        return this.tagId;
    }

    @Override
    public boolean isValid() {
        // -1 is the initial value of both ids. While either remains, getCategoryId and getTagId
        // call loadFromServer again.
        return super.isValid() && (this.categoryId != -1) && (this.tagId != -1);
    }

    /**
     * An empty requiredKnowledgeArray requires nothing. Otherwise the habitat must know every
     * listed id.
     */
    boolean meetsRequiredKnowledge(OwnedHabitat habitat) {
        return (ArrayUtils.isEmpty(this.requiredKnowledgeArray)) ||
                ArrayUtils.containsAll(habitat.getKnowledgeIds(), this.requiredKnowledgeArray);
    }

    /**
     * Checks if it's possible to make an order for this knowledge on a given habitat.
     *
     * @param habitat  that has to be enabled
     * @param modifier modifier list, to check if there is need to take some resources into account.
     * @return true if this knowledge is available on the given habitat.
     */
    public boolean isAvailable(OwnedHabitat habitat, ModifierList modifier) {
        // check if not already done
        boolean available = !isKnownBy(habitat) &&
                // check if it isn't already in queue
                !isQueued(habitat) &&
                // check if a habitat knows all the required knowledge
                meetsRequiredKnowledge(habitat) &&
                // check if a habitat has enough volume resources
                hasVolumeResources(habitat) &&
                // check if habitat has factory building to produce this knowledge
                hasFactoryBuilding(habitat) &&
                // check if a habitat has enough resources
                canAffordResources(habitat, modifier);
        // The && chain short-circuits, so later checks run only when earlier ones pass. The
        // resource cost check runs last and only for items that are otherwise open.
        return available;
    }

    public boolean isKnownBy(OwnedHabitat habitat) {
        return ArrayUtils.contains(habitat.getKnowledgeIds(), this.primaryKey);
    }

    /**
     * Ordinals set the priority used by getFirstEnabled, so reordering the constants changes which
     * item it returns.
     */
    public enum Enables {
        UNITS,
        KNOWLEDGE,
        BUILDINGS() {
            @Override
            public String describe(Context context, AbstractUpgradeableModelObject model) {
                // Buildings are described with their name and level. Every other type uses the
                // plain name.
                if (model instanceof Building) {
                    Building building = (Building) model;
                    return ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.nameWithLevel, model.getName(context), building.getLevel());
                }
                return super.describe(context, model);
            }
        };

        public String describe(Context context, AbstractUpgradeableModelObject model) {
            return model.getName(context);
        }

    }

    /**
     * create() returns a new calculator on each call, so the account given to withAccount is not
     * shared between calls.
     */
    public static final class CostCalculator extends BaseBuilder {
        private CostCalculator() {
            super(4);
        }

        public static CostCalculator create() {
            return new CostCalculator();
        }
    }

    /** Drawable id of the knowledge's icon; see getCategoryId. */
    public int getIconRes() {
        return getCategoryId();
    }

    /** Same as getIconRes. */
    public int getIconId() {
        return getCategoryId();
    }

    /** The modifier this knowledge grants; see getBestModifier. */
    public Modifier getModifier(ModifierList modifiers) {
        return getBestModifier(modifiers);
    }

    /** Same as getModifier. */
    public Modifier findModifier(ModifierList modifiers) {
        return getBestModifier(modifiers);
    }

    /** The knowledge, units and buildings it enables; see getEnabledItems. */
    public Map getEnables() {
        return getEnabledItems();
    }

    /** Whether the habitat has researched this knowledge (a requirement on it is met); see isKnownBy. */
    public boolean isSatisfiedBy(OwnedHabitat habitat) {
        return isKnownBy(habitat);
    }

    /** Whether the habitat meets this knowledge as a requirement (has researched it); see isKnownBy. */
    public boolean isValidFor(OwnedHabitat habitat) {
        return isKnownBy(habitat);
    }

    /** The icon of the knowledge's detail header; see getIconRes. */
    public int getDetailIconRes() {
        return getIconRes();
    }

    /** String id of the knowledge's description ("bk_server_knowledge_" + key + "_description"); the fallback text when there is none. */
    public int getDescriptionRes() {
        return ResourceManager.getInstance().getStringIdOrDefault("bk_server_knowledge_" + this.primaryKey + "_description", StringIds.FALLBACK_TEXT);
    }

    /** Same as isSatisfiedBy; the modifiers do not change whether it is known. */
    public boolean isResearched(OwnedHabitat habitat, ModifierList modifiers) {
        return isKnownBy(habitat);
    }

    /** Whether an order for it can be made on the habitat now; see isAvailable. */
    public boolean isAvailableFor(OwnedHabitat habitat, ModifierList modifiers) {
        return isAvailable(habitat, modifiers);
    }
}
