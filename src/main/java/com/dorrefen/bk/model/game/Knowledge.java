/*
 * Represents one researchable knowledge entry. It reads and writes its prerequisite and modifier
 * id arrays on top of the shared HabitatObject plist fields, decides whether a habitat can start
 * researching it, and works out what it unlocks. isAvailableFor chains the habitat checks, with
 * resource costs scaled by calculateCost. getEnablements scans the GameModel lists for entries
 * that require this key, and getFirstEnablement picks one of them. The nested Enables type opens
 * the matching dialog and builds a label for each kind.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.Building;

import com.dorrefen.bk.model.server.Unit;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.game.artifact.ArtifactBase;
import com.dorrefen.bk.model.habitat.BuildingDefinition;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatObject;
import com.dorrefen.bk.ui.castle.building.BuildingDialog;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDialog;
import com.dorrefen.bk.ui.castle.unit.UnitDialog;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.IntArrayConverter;
import com.dorrefen.bk.ext.ResourceManager;
import galvodex.NSExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Knowledge extends HabitatObject {
	/**
	 * Primary keys of knowledge a habitat must already have; an empty array means no prerequisite.
	 */
	public int[] requiredKnowledge = {};

	/**
	 * Primary keys into the game model's modifier list, resolved by getBestModifier.
	 */
	public int[] modifiers = {};

	/**
	 * Reads the shared HabitatObject fields first, then the two id arrays. Non-dictionary input
	 * gets only the base fields, and the current arrays are passed as fallback values for missing
	 * keys.
	 */
	private static void readPlistFields(Knowledge knowledge, NSObject plist) {
		HabitatObject.readPlistFields(knowledge, plist);
		if (plist instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) plist;
			knowledge.requiredKnowledge = NSExtractor.INSTANCE.getIntArray(dict, "requiredKnowledgeArray",
					knowledge.requiredKnowledge);
			knowledge.modifiers = NSExtractor.INSTANCE.getIntArray(dict, "modifierArray", knowledge.modifiers);
		}
	}

	public static Knowledge fromPlist(NSObject plist) {
		Knowledge knowledge = new Knowledge();
		readPlistFields(knowledge, plist);
		return knowledge;
	}

	@Override
	public void loadDescription(Context context) {
		// The name is looked up by identifier, but the description string id comes from
		// primaryKey, e.g. primary key 7 gives bk_server_knowledge_7.
		super.loadName(context, identifier);
		mDescriptionId = ResourceManager.getInstance().getStringId("bk_server_knowledge_" + primaryKey);
	}

	@Override
	public NSObject toPlist() {
		// Relies on the superclass returning an NSDictionary; the two arrays are added under the
		// same keys that readPlistFields reads.
		NSDictionary dict = (NSDictionary) super.toPlist();
		dict.put("requiredKnowledgeArray", IntArrayConverter.toNSArray(requiredKnowledge));
		dict.put("modifierArray", IntArrayConverter.toNSArray(modifiers));
		return dict;
	}

	public boolean isAvailableFor(Habitat h, ActiveWorld context) {
		// The checks short-circuit left to right: not already known, not already queued,
		// prerequisites met, and only then the volume, building and resource checks that need the
		// ActiveWorld.
		return !isKnownIn(h) && !hasKnowledge(h) && meetsRequirements(h) && hasEnoughVolume(h, context)
				&& hasRequiredBuilding(h, context.gameModel.buildingList) && hasEnoughResources(h, context);
	}

	public boolean hasRequiredBuilding(Habitat h, BuildingList buildingList) {
		// True as soon as any building in the habitat resolves in buildingList, can research, and
		// lists this knowledge key; buildings not found in the list are skipped.
		for (Integer buildingKey : h.getBuildings()) {
			Building building = buildingList.findByPrimaryKey(buildingKey);
			if (building != null && building.canResearch()
					&& ArrayUtils.contains(building.researchableKnowledge, this.primaryKey)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasEnoughVolume(Habitat h, ActiveWorld context) {
		// Only a positive volumeResource id triggers the check, and the volume amount is scaled by
		// calculateCost, like the other costs, before it is compared with the habitat's stock.
		if (volumeResource > 0) {
			int totalCost = Knowledge.calculateCost(context, volumeAmount);
			int resourceId = volumeResource;
			return h.getResources().get(resourceId).getAmount() >= totalCost;
		} else {
			return true;
		}
	}

	public boolean isKnownIn(Habitat h) {
		return ArrayUtils.contains(h.getKnowledges(), this.primaryKey);
	}

	/**
	 * Checks the habitat's pending knowledge orders, while isKnownIn checks completed knowledge;
	 * isAvailableFor needs both to be false.
	 */
	public boolean hasKnowledge(Habitat h) {
		for (BuildingDefinition order : h.getKnowledgeOrders()) {
			if (order.getKnowledgeId() == this.primaryKey) {
				return true;
			}
		}
		return false;
	}

	protected boolean meetsRequirements(Habitat habitat) {
		// A null or empty prerequisite array counts as met; otherwise every listed key must be
		// among the habitat's knowledge.
		if (requiredKnowledge == null || requiredKnowledge.length == 0) {
			return true;
		} else if (requiredKnowledge.length > 0) {
			return ArrayUtils.containsAll(habitat.getKnowledges(), requiredKnowledge);
		} else {
			return false;
		}
	}

	private boolean hasEnoughResources(Habitat h, ActiveWorld context) {
		// Each base cost in buildResourceDictionary is scaled by calculateCost. The first resource
		// whose habitat amount falls short returns false, and an empty dictionary passes.
		SparseIntArray resources = this.buildResourceDictionary;
		for (int i = 0; i < resources.size(); i++) {
			int resourceId = resources.keyAt(i);
			int baseAmount = resources.valueAt(i);
			int costs = Knowledge.calculateCost(context, baseAmount);
			if (h.getResources().get(resourceId).getAmount() < costs) {
				return false;
			}
		}
		return true;
	}

	public static int calculateCost(ActiveWorld context, int baseAmount) {
		// The product is floored before the int cast; for example, a factor of 0.9 and a base of
		// 1005 give 904.5, hence 904.
		return (int) (Math.floor(ArtifactBase.getBonusFactor(4, context) * baseAmount));
	}

	public Map<Enables, List<HabitatObject>> getEnablements(GameModel gameModel) {

		// Only kinds with at least one match are put in the map, so an empty map means no
		// knowledge, unit or building in the game model requires this key.
		Map<Enables, List<HabitatObject>> dependencies = new HashMap<Enables, List<HabitatObject>>();
		List<HabitatObject> enabledKnowledge = new ArrayList<HabitatObject>();
		for (Knowledge k : gameModel.knowledgeList) {
			if (k.requiredKnowledge != null && ArrayUtils.contains(k.requiredKnowledge, this.primaryKey)) {
				enabledKnowledge.add(k);
			}
		}
		if (enabledKnowledge.size() > 0) {
			dependencies.put(Enables.KNOWLEDGES, enabledKnowledge);
		}
		List<HabitatObject> enabledUnits = new ArrayList<HabitatObject>();
		for (Unit u : gameModel.unitList) {
			if (u.requiredKnowledge != null && ArrayUtils.contains(u.requiredKnowledge, this.primaryKey)) {
				enabledUnits.add(u);
			}
		}
		if (enabledUnits.size() > 0) {
			dependencies.put(Enables.UNITS, enabledUnits);
		}
		List<HabitatObject> enabledBuildings = new ArrayList<HabitatObject>();
		for (Building b : gameModel.buildingList) {
			if (b.requiredKnowledge != null && ArrayUtils.contains(b.requiredKnowledge, this.primaryKey)) {
				enabledBuildings.add(b);
			}
		}
		if (enabledBuildings.size() > 0) {
			dependencies.put(Enables.BUILDINGS, enabledBuildings);
		}
		return dependencies;
	}

	/**
	 * Returns the modifier with the lowest value; on ties the first one wins.
	 */
	public Modifier getBestModifier(ModifierList modifierList) {
		Modifier best = null;
		if (this.modifiers != null && this.modifiers.length > 0) {
			// Ids missing from modifierList are skipped, and null is returned when none of them
			// resolve.
			for (int id : this.modifiers) {
				Modifier modifier = modifierList.findByPrimaryKey(id);
				if (modifier != null && (best == null || best.value > modifier.value)) {
					best = modifier;
				}

			}
		}
		return best;
	}

	public Pair<Enables, HabitatObject> getFirstEnablement(GameModel gameModel) {
		Pair<Enables, HabitatObject> first = null;
		Map<Enables, List<HabitatObject>> enablements = getEnablements(gameModel);
		Enables type = null;
		// The HashMap's iteration order is not relied on: the kind with the smallest ordinal wins,
		// so units come before buildings and buildings before knowledge.
		for (Enables enablement : enablements.keySet()) {
			if (type == null || type.ordinal() > enablement.ordinal()) {
				type = enablement;
			}
		}
		if (type != null) {
			List<HabitatObject> enabledItems = enablements.get(type);
			// Returns null when getEnablements found nothing; otherwise it returns the first item
			// of that kind, in game-model list order.
			if (enabledItems != null && enabledItems.size() > 0) {
				first = Pair.create(type, enabledItems.get(0));
			}
		}
		return first;
	}

	/**
	 * Each constant opens the dialog for its kind using the object's primary key, and
	 * getDescription defaults to the object's name.
	 */
	public enum Enables {
		UNITS {
			@Override
			public void open(final Controller controller, HabitatObject object) {
				UnitDialog.show(controller, object.primaryKey);
			}
		},
		BUILDINGS {
			@Override
			public void open(final Controller controller, HabitatObject object) {
				BuildingDialog.show(controller, object.primaryKey, false);
			}

			@Override
			public String getDescription(HabitatObject object, Context context) {
				// Only Building objects get their level in the label; other objects fall back to
				// the plain name.
				if (object instanceof Building) {
					Building b = (Building) object;
					return context.getString(R.string.x1_s_level_x2_d, b.getName(context), b.level);
				} else {
					return super.getDescription(object, context);
				}
			}
		},
		KNOWLEDGES {
			@Override
			public void open(final Controller controller, HabitatObject object) {
				KnowledgeDialog.show(controller, object.primaryKey);
			}
		};

		public abstract void open(final Controller controller, HabitatObject object);

		public String getDescription(HabitatObject object, Context context) {
			return object.getName(context);
		}
	}
}
