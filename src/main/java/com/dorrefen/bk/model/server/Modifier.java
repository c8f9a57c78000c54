/*
 * Models a game modifier that is loaded from server property lists and written back by toPlist. It
 * turns the modifier's numeric type, targets and percentage into an icon and a localized text.
 * getDisplayName fills cachedDescription lazily through computeDescription, and clearCache empties
 * it so the next call recomputes. The static applyModifier folds one percentage into a running
 * total, and ModifierComparator orders modifiers by type and then by first target.
 */
package com.dorrefen.bk.model.server;

import android.content.Context;
import android.text.TextUtils;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.CompareUtils;
import app.errors.PlistConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import galvodex.Extract;

import app.support.DrawableIds;
import app.support.StringIds;

import app.log.Logger;

public class Modifier extends AbstractModelObject {
	@Extract
	public int type = -1;

	/**
	 * Maps a corps name to the type codes 1006 to 1008, which getIconResource shows with the
	 * combat icon. Any other name is logged and gives -1. A null name throws NullPointerException,
	 * as any String switch does.
	 */
	static int corpsIconType(String corps) {
		switch (corps){
			case "Cavalry":
				return 1008;
			case "Artillery":
				return 1007;
			case "Infantry":
				return 1006;
		}
		Logger.withTag("Modifier").log("Unknown corps %s", corps);
		return -1;
	}

	/**
	 * Same mapping onto the codes 1003 to 1005, which getIconResource shows with the corps icon.
	 */
	static int corpsModifierType(String corps){
		switch (corps){
			case "Cavalry":
				return 1005;
			case "Artillery":
				return 1004;
			case "Infantry":
				return 1003;
		}
		Logger.withTag("Modifier").log("Unknown corps %s", corps);
		return -1;
	}
	@Extract
	public int order = 0;
	@Extract
	public BigDecimal percentage = BigDecimal.ZERO;
	@Extract
	public String corps = "";
	@Extract
	public String transit = "";
	@Extract
	public String transitEndpoint = "";
	@Extract
	public String resource = "";

	@Extract
	public String[] targetArray;

	/**
	 * Lazily computed localized text. Null or empty means not yet computed, so an empty result is
	 * computed again on each getDisplayName call.
	 */
	private String cachedDescription;

	/**
	 * Combines modifierToApply into aggregatedModifier according to the operator. With "add" the
	 * factor is modifierToApply minus 1. It is subtracted when the total is below 1 and the new
	 * value is above 1, and added otherwise. Example: total 0.8 and apply 1.2 give factor 0.2 and
	 * 0.8 - 0.2 = 0.6, while total 1.0 and apply 1.2 give 1.2. Any other operator leaves the total
	 * unchanged.
	 */
	public static BigDecimal applyModifier(String modifierOperator, BigDecimal aggregatedModifier, BigDecimal modifierToApply) {
		// BigDecimal.equals also compares scale, so only a zero of scale 0 takes this shortcut;
		// 0.00 goes on to the operator branches.
		if(BigDecimal.ZERO.equals((modifierToApply))){
			return aggregatedModifier;
		} else if ("add".equals(modifierOperator)) {
			final BigDecimal factor = modifierToApply.subtract(BigDecimal.ONE);
			if (BigDecimal.ONE.compareTo(aggregatedModifier) == 1 && BigDecimal.ONE.compareTo(modifierToApply) == -1) {
				return aggregatedModifier.subtract(factor);
			} else {
				return aggregatedModifier.add(factor);
			}
		} else if ("multiply".equals(modifierOperator)) {
			// A negative total flips the factor's sign: total -2 and apply 3 give -2 × -3 = 6.
			final BigDecimal factor = BigDecimal.ZERO.compareTo(aggregatedModifier) == 1
					? modifierToApply.negate()
					: modifierToApply;
			return aggregatedModifier.multiply(factor);
		} else {
			return aggregatedModifier;
		}
	}

	@Override
	public NSObject toPlist() {
		NSDictionary dict = (NSDictionary) super.toPlist();
		dict.put("order", NSObject.wrap(order));
		//save decimal as string
		dict.put("percentageInt", NSObject.wrap(percentage.unscaledValue().toString()));
		dict.put("percentageScale", NSObject.wrap(percentage.scale()));
		dict.put("type", type);
		dict.put("corps", NSObject.wrap(corps));
		dict.put("targetArray", PlistConverter.toObjectArray(targetArray));
		dict.put("transit", NSObject.wrap(transit));
		dict.put("transitEndpoint", NSObject.wrap(transitEndpoint));
		dict.put("resource", NSObject.wrap(resource));
		return dict;
	}

	/**
	 * Returns the localized description of this modifier.
	 *
	 * @return The localized string.
	 */
	@Override
	public String getDisplayName(Context context) {
		// Only an empty cache triggers computation. If the computed text is still empty, the
		// parent's display name is returned.
		if (!hasDescription()) {
			computeDescription(context);
		}

		if (!TextUtils.isEmpty(cachedDescription)) {
			return cachedDescription;
		} else {
			return super.getDisplayName(context);
		}
	}

	/**
	 * Removes all cached values so it will be recomputed next time.
	 */
	@Override
	public void clearCache() {
		super.clearCache();
		cachedDescription = null;
	}

	/** Drawable id of the modifier's icon; see getIconResource. */
	@Override
	public int getIconRes() {
		return getIconResource();
	}

	/** The modifier's picture in lists: its icon; see getIconResource. */
	public int getImageRes() {
		return getIconResource();
	}

	public int getIconResource() {
		switch (type) {
			case 0:
				// The first matching target in this order wins, so targets {"Unit", "Building"}
				// give the building icon.
				if (ArrayUtils.contains(targetArray, "Building")) {
					return DrawableIds.modifierBuilding;
				} else if (ArrayUtils.contains(targetArray, "Unit")) {
					return DrawableIds.modifierUnit;
				} else if (ArrayUtils.contains(targetArray, "Habitat")) {
					return DrawableIds.modifierHabitat;
				} else if (ArrayUtils.contains(targetArray, "Knowledge")) {
					return DrawableIds.modifierKnowledge;
				} else if (ArrayUtils.contains(targetArray, "EventShopItem")) {
					return DrawableIds.modifierEventShopItem;
				}
				return DrawableIds.modifierGeneric;
			case 1:
				return DrawableIds.modifierFight;
			case 2:
				return DrawableIds.modifierGeneric;
			case 3:
				if (ArrayUtils.contains(targetArray, "RubyDropGeneration")) {
					return DrawableIds.modifierRubyDropGeneration;
				} else if (ArrayUtils.contains(targetArray, "Mission")) {
					return DrawableIds.modifierMission;
				}
				return DrawableIds.modifierBonus;
			case 4:
				return DrawableIds.modifierCorps;
			case 5:
				return DrawableIds.modifierCapacity;
			case 6:
				return DrawableIds.modifierCitizen;
			case 7:
				return DrawableIds.modifierGeneric;
			case 1000:
			case 1003:
			case 1004:
			case 1005:
				return DrawableIds.modifierCorps;
			case 1001:
			case 1006:
			case 1007:
			case 1008:
				return DrawableIds.modifierCombat;
			case 1002:
				return DrawableIds.modifierBonus;
			case 1009:
				return DrawableIds.modifierCitizen;
			// This also covers the default type -1, so a modifier that was never extracted, or a
			// -1 from corpsIconType, throws here.
			default:
				throw new IllegalStateException("No icon resource for Modifier type: " + type);
		}
	}

	protected void computeDescription(Context context) {
		ResourceManager resourceManager = ResourceManager.getInstance();
		if (type == 1) {
			// Type 1 shows the raw percentage times 100, rounded half-even: 0.125 becomes 12.5 and
			// then 12.
			cachedDescription = resourceManager.getFormattedStringFromContext(
					context,
					StringIds.modifierPercentageFormat,
					percentage
							.multiply(BigDecimal.valueOf(100))
							.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue()
			);
		}
		else {
			BigDecimal percentageBigDecimal;
			switch (type) {
				case 2:
				case 3:
				case 4:
				case 5:
					// Types 2 to 5 show the change from 1: 1.25 gives 25.
					percentageBigDecimal = percentage.subtract(BigDecimal.ONE)
							.multiply(BigDecimal.valueOf(100))
							.setScale(0, BigDecimal.ROUND_HALF_EVEN);
					break;
				default:
					// Other types drop the leading 1 only when the value is strictly between 1 and
					// 2. So 1.5 gives 50, while 0.3 gives 30 and 2.0 gives 200.
					BigDecimal usePercentage = BigDecimal.ONE.compareTo(percentage) < 0
							&& new BigDecimal(2).compareTo(percentage) > 0
							? percentage.subtract(BigDecimal.ONE)
							: percentage;
					percentageBigDecimal =  usePercentage
							.multiply(BigDecimal.valueOf(100))
							.setScale(0, BigDecimal.ROUND_HALF_EVEN);
					break;
			}
			// The whole identifier must match, for example "10% Attack Bonus". The percent prefix
			// is removed, the rest is processed and prefixed with "x1_d_" to form the string key,
			// and the identifier and rounded percentage are passed as format arguments.
			if (identifier.matches("[\\d]+% [\\w ]+")) {
				//manual description
				String modifierDescriptionKey = "x1_d_" + resourceManager.getProcessedString(identifier.replaceAll("[\\d]+% ", ""));
				cachedDescription = resourceManager.getFormattedString(context, modifierDescriptionKey, identifier, percentageBigDecimal.intValue());
			} else if (type == 7 && ArrayUtils.contains(targetArray, "Building") && "Silver".equals(resource)) {
				cachedDescription = resourceManager.getFormattedStringFromContext(context, StringIds.modifierSilverCostFormat, percentageBigDecimal.intValue());
			} else if (type == 0 && ArrayUtils.contains(targetArray, "Knowledge")) {
				cachedDescription = resourceManager.getFormattedStringFromContext(context, StringIds.modifierKnowledgeFormat, percentageBigDecimal.intValue());
			} else {
				// This local shadows the field, hence this.identifier on the right. The processed
				// identifier is looked up as a string key, with a generic text as fallback.
				String identifier = resourceManager.getProcessedString(this.identifier);
				String fallback = resourceManager.getStringFromContext(context, StringIds.modifierDescriptionFallback);
				cachedDescription = resourceManager.getStringOrDefault(context, identifier, fallback);
			}
		}
	}

	/**
	 * Returns true iff this object already has a computed description.
	 *
	 * @return @c true if the description has already been computed.
	 */
	public boolean hasDescription() {
		return !TextUtils.isEmpty(cachedDescription);
	}

	protected void refreshDescription() {
		// Recomputes unconditionally, handing a null Context to the ResourceManager calls.
		computeDescription(null);
	}

	public int getType(){
		return type;
	}

	/**
	 * Class for sorting the modifiers by type and then according to their first target.
	 */
	public static class ModifierComparator implements Comparator<Modifier>, Serializable {

		private static final List<String> targetOrder = java.util.Arrays.asList(
				"Building",
				"RubyDropGeneration",
				"Unit",
				"Mission",
				"Habitat");

		@Override
		public int compare(Modifier lhs, Modifier rhs) {
			// Orders by type first. Within one type, it compares the index of each first target in
			// targetOrder, where unlisted targets get -1. Missing or empty target arrays leave
			// equal types at 0.
			int sortResult = CompareUtils.compareInts(lhs.type, rhs.type);
			if (sortResult != 0 || lhs.targetArray == null || rhs.targetArray == null) {
				return sortResult;
			}
			if (lhs.targetArray.length == 0 || rhs.targetArray.length == 0) {
				return sortResult;
			}
			return CompareUtils.compareInts(targetOrder.indexOf(lhs.targetArray[0]), targetOrder.indexOf(rhs.targetArray[0]));
		}
	}

	/**
	 * Returns a string representation of the object.
	 *
	 * @return a string representation of the object.
	 */
	@Override
	public String toString() {
		return type + " (" + identifier + ") - Targets: " + Arrays.toString(targetArray) + " corps:" + corps + " percentage:" + percentage;
	}
}
