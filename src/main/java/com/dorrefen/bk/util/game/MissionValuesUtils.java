package com.dorrefen.bk.util.game;

import android.util.SparseIntArray;

import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView.ValueItem;
import game.text.TextFormats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MissionValuesUtils {

	/**
	 * Helper function that builds the list of Values in the building requirements area.
	 * 
	 * @param mission
	 *		The mission to build the values for.
	 * @param ownedHabitat
	 *		The Habitat for which the mission is to be executed, null for just formatting
	 * @param allResources
	 *		All available resources, used to look up the resources by id
	 * @param myBuildings
	 *		The icon ids of the resources, by primary key.
	 * @return The generated list of values.
	 */
	public static List<ValueItem> buildResourceValues(Mission mission, OwnedHabitat ownedHabitat, GameResourceList allResources, SparseIntArray myBuildings) {
		List<ValueItem> values = new ArrayList<ValueItem>();

		if (mission.buildResourceDictionary != null && mission.buildResourceDictionary.size() > 0) {
			int[] integerIds = ArrayUtils.keysToArray(mission.buildResourceDictionary);

			ResourceManager resourceManager = ResourceManager.getInstance();

			for (int j = 0; j < integerIds.length; j++) {
				GameResource building = (GameResource) allResources.findById(integerIds[j]);

				if (building != null) {
					int value = mission.buildResourceDictionary.get(integerIds[j]);

					String valueString = resourceManager.formatNumberWithOptions(value,
                            GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
					// With no habitat every value is shown as affordable.
					boolean canAfford = ownedHabitat == null || ownedHabitat.getResources().hasAtLeast(integerIds[j], value);

					values.add(new ValueItem().setIcon2(myBuildings.get(building.primaryKey)).setText2(valueString).setHighlighted(canAfford));
				}
			}
		}

		return values;
	}

	/**
	 * Helper function that builds the list of unit consumption Values.
	 * 
	 * @param mission
	 *		The mission to build the values for.
	 * @param ownedHabitat
	 *		The Habitat for which the mission is to be executed, null for just formatting
	 * @param allUnits
	 *		All available units, used to look up the units by id
	 * @param myUnits
	 *		The icon ids of the units, by primary key.
	 * @return The generated list of values.
	 */
	public static List<ValueItem> unitConsumptionValues(Mission mission, OwnedHabitat ownedHabitat, UnitList allUnits, SparseIntArray myUnits) {

		if (mission.unitConsumption == null || mission.unitConsumption.size() <= 0) {
			return Collections.emptyList();// no consumption
		}

		List<ValueItem> values = new ArrayList<>();

		int[] integerIds = ArrayUtils.keysToArray(mission.unitConsumption);

		ResourceManager resourceManager = ResourceManager.getInstance();

		for (int j = 0; j < integerIds.length; j++) {
			Unit unit = (Unit) allUnits.findById(integerIds[j]);

			if (unit != null) {
				int value = mission.unitConsumption.get(integerIds[j]);
				String valueString = resourceManager.formatNumberWithOptions(value,
                        GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);

				// Only the first local unit group is counted. A habitat with no such group cannot
				// afford anything.
				HabitatUnitGroup localUnitGroup = ownedHabitat == null ? null : ownedHabitat.getLocalUnitGroups().getFirst();
				boolean canAfford = ownedHabitat == null || (localUnitGroup != null && localUnitGroup.getUnitAmounts().get(integerIds[j]) >= value);
				values.add(new ValueItem().setIcon2(myUnits.get(unit.primaryKey)).setText2(valueString).setHighlighted(canAfford));
			}
		}

		return values;
	}

	/**
	 * Helper function that builds the list of unit production Values.
	 * 
	 * @param mission
	 *		The mission to build the values for.
	 * @param allUnits
	 *		All available units, used to look up the units by id
	 * @param myUnits
	 *		The icon ids of the units, by primary key.
	 * @return The generated list of values.
	 */
	public static List<ValueItem> unitProductionValues(Mission mission, UnitList allUnits, SparseIntArray myUnits) {
		List<ValueItem> values = new ArrayList<ValueItem>();
		// A variance of 0 shows the fixed amount alone.
		if (mission.unitProduction != null && mission.unitProduction.size() > 0) {
			int[] integerIds = ArrayUtils.keysToArray(mission.unitProduction);
			ResourceManager resourceManager = ResourceManager.getInstance();
			for (int j = 0; j < integerIds.length; j++) {
				Unit unit = (Unit) allUnits.findById(integerIds[j]);
				if (unit != null) {
					String valueString = resourceManager.formatNumberWithOptions(mission.unitProduction.get(integerIds[j]), GameSession2.getInstance()
							.getDefaultValues().featureThousandSeparatorDetailViews);
					if (mission.unitProductionVariance != 0) {
						// The lower bound is variance × amount, truncated. For example, 0.5 × 15
						// gives 7, shown paired with 15.
						int value = (int) (mission.unitProductionVariance * mission.unitProduction.get(integerIds[j]));
						String preString = resourceManager.formatNumberWithOptions(value,
                                GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
						valueString = TextFormats.formatStringPairAlt2(preString, valueString);
					}
					values.add(new ValueItem().setIcon2(myUnits.get(unit.primaryKey)).setText2(valueString));
				}
			}
		}

		return values;
	}

	/**
	 * Helper function that builds the list of resource production Values.
	 * 
	 * @param mission
	 *		The mission to build the values for.
	 * @param ownedHabitat
	 *		The Habitat for which the mission is to be executed, null for just formatting
	 * @param allResources
	 *		All available resources, used to look up the resources by id
	 * @param myResources
	 *		The icon ids of the resources, by primary key.
	 * @param habitatModifiers
	 *		The modifiers used to scale the produced amounts, null for unscaled amounts.
	 * @return The generated list of values.
	 */
	public static List<ValueItem> resourceProductionValues(Mission mission, OwnedHabitat ownedHabitat, GameResourceList allResources, SparseIntArray myResources,
			ModifierList habitatModifiers) {
		List<ValueItem> values = new ArrayList<ValueItem>();

		if (mission.resourceProduction != null && mission.resourceProduction.size() > 0) {
			int[] integerIds = ArrayUtils.keysToArray(mission.resourceProduction);

			ResourceManager resourceManager = ResourceManager.getInstance();

			for (int j = 0; j < integerIds.length; j++) {
				GameResource building = (GameResource) allResources.findById(integerIds[j]);

				if (building != null) {
					int prod = mission.resourceProduction.get(integerIds[j]);
					int value = 0;

					ModifierList ownModifiers = null;
					String secondValue = null;
					String valueString = null;
					// Amounts are scaled only when both the habitat and the modifiers are given,
					// and the lower bound is then scaled the same way.
					if (ownedHabitat != null && habitatModifiers != null) {
						ownModifiers = ownedHabitat.getModifiers();
						value = ownModifiers.scaleMissionValue(prod, habitatModifiers);
						valueString = resourceManager.formatNumberWithOptions(value,
                                GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
					} else {
						valueString = resourceManager.formatNumberWithOptions(prod,
                                GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
					}

					if (mission.resourceProductionVariance != 0) {
						// For example, variance 0.8 × 25 = 20 before scaling.
						int preValue = (int) Math.floor(mission.resourceProductionVariance * prod);
						if (ownModifiers != null) {
							preValue = ownModifiers.scaleMissionValue(preValue, habitatModifiers);
						}
						secondValue = resourceManager.formatNumberWithOptions(preValue,
                                GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
						valueString = TextFormats.formatStringPairAlt2(secondValue, valueString);
					}
					values.add(new ValueItem().setIcon2(myResources.get(building.primaryKey)).setText2(valueString));
				}
			}
		}
		return values;
	}
}
