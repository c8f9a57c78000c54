/*
 * Holds one trackable event as sent by the server: its name and a category taken from the name's
 * prefix, a date, resource and unit costs, requirements, count, delay and client info.
 * applyServerData merges a server object into these fields and cuts each cost key down to its last
 * dotted segment. The description getters turn a cost map into icon and amount pairs, ordered by
 * the game model's order values.
 */
package com.dorrefen.bk.model.event;

import android.content.Context;
import android.util.Pair;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.EventRequirement;
import com.dorrefen.bk.model.server.TrackableEventServerData;
import com.dorrefen.engine.parsing.ServerParsable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TrackableEventDefinition implements ServerParsable {
	private final Map<String, Integer> resourceCosts = new HashMap<String, Integer>();
	private final Map<String, Integer> unitCosts = new HashMap<String, Integer>();
	private final List<EventRequirement> requirements = new ArrayList<EventRequirement>();
	private String name;
	private BkDeviceDate date;
	private int count;
	private TrackableEventDefinition$Type type;
	private BkServerTrackableEventClientInfo clientInfo;
	private int delay;

	@Override
	public void applyServerData(ServerParsable data) {
		if (data instanceof TrackableEventServerData) {
			TrackableEventServerData eventServerData = (TrackableEventServerData) data;

			if (eventServerData.name != null) {
				name = eventServerData.name;
				// The type is recomputed only when a name arrives, so it stays null until the
				// first named update.
				this.determineType(name);
			}

			if (eventServerData.date != null)
				date = BkDeviceDate.fromMillisAdjusted(eventServerData.date.getTime(), eventServerData.timeOffset);

			if (eventServerData.resourceCosts != null) {
				resourceCosts.clear();
				// The price string starts with resource./unit., we keep only the name here and
				// the amount of resource/unit
				for (Map.Entry<String, Integer> entrySet : eventServerData.resourceCosts.entrySet()) {
					// The prefix test ignores case, but the kept name comes from the original key:
					// "resource.wood" becomes "wood", a key without a dot such as "units" is kept
					// whole because lastIndexOf gives -1, and "unit." is dropped as empty. Keys
					// sharing a last segment leave a single entry.
					String key = entrySet.getKey().toLowerCase(Locale.US);
					if (key.startsWith("resource") || key.startsWith("unit")) {
						String cleanName = entrySet.getKey().substring(
								entrySet.getKey().lastIndexOf('.') + 1);

						if (cleanName.length() > 0) {
							resourceCosts.put(cleanName, entrySet.getValue());
						}
					}
				}
			}

			if (eventServerData.unitCosts != null) {
				unitCosts.clear();
				// Same as above, for units
				for (Map.Entry<String, Integer> entrySet : eventServerData.unitCosts.entrySet()) {
					String key = entrySet.getKey().toLowerCase(Locale.US);
					if (key.startsWith("resource") || key.startsWith("unit")) {
						// Resource and unit keys are kept from unitCosts; other keys are dropped.
						key = entrySet.getKey().substring(entrySet.getKey().lastIndexOf('.') + 1);
						if (key.length() > 0) {
							unitCosts.put(key, entrySet.getValue());
						}
					}
				}
			}

			// Unlike the fields above, delay and count are set on every update and clamped, so a
			// delay of -5 becomes 0 and a count of 0 becomes 1.
			this.delay = Math.max(eventServerData.delay, 0);

			count = Math.max(eventServerData.count, 1);

			if (eventServerData.requirements != null) {
				// Requirements are replaced as a whole when sent; a null list keeps the previous
				// ones.
				requirements.clear();
				requirements.addAll(eventServerData.requirements);
			}

			if (eventServerData.clientInfo != null) {
				clientInfo = eventServerData.clientInfo;
			}
		}
	}

	public String getName() {
		return this.name;
	}

	public BkDeviceDate getDate() {
		return date;
	}

	/**
	 * Both cost maps accept resource and unit keys, so either getter can list either kind.
	 */
	public List<ResourceAmount> getResourceDescriptions(GameModel gameModel, Context context) {
		return this.buildDescriptions(this.resourceCosts, gameModel, context);
	}

	public List<ResourceAmount> getUnitDescriptions(GameModel gameModel, Context context) {
		return this.buildDescriptions(this.unitCosts, gameModel, context);
	}

	public List<EventRequirement> getRequirements() {
		// Returns the internal list, so changes made by callers alter this definition.
		return requirements;
	}

	public int getCount() {
		return count;
	}

	public TrackableEventDefinition$Type getType() {
		return type;
	}

	private void determineType(String name) {
		// Lower-casing makes the prefix test ignore case; the trailing dot is required, so a bare
		// "world" gives UNKNOWN_EVENT.
		name = name.toLowerCase(Locale.US);
		if (name.startsWith("world.")) {
			this.type = TrackableEventDefinition$Type.WORLD_EVENT;
		} else if (name.startsWith("task.")) {
			this.type = TrackableEventDefinition$Type.TASK_EVENT;
		} else if (name.startsWith("info.")) {
			this.type = TrackableEventDefinition$Type.INFO_EVENT;
		} else if (name.startsWith("tutorial.")) {
			this.type = TrackableEventDefinition$Type.TUTORIAL_EVENT;
		} else {
			this.type = TrackableEventDefinition$Type.UNKNOWN_EVENT;
		}
	}

	public BkServerTrackableEventClientInfo getClientInfo() {
		return this.clientInfo;
	}

	private List<ResourceAmount> buildDescriptions(Map<String, Integer> resourceAmounts,
			GameModel gameModel, Context context) {
		// Entries are sorted by their order in the game model
		TreeMap<Integer, Pair<Integer, Integer>> resourceCostDescriptions = new TreeMap<Integer, Pair<Integer, Integer>>();
		List<ResourceAmount> resources = null;
		GameResource gameResource;
		Unit unit;
		Pair<Integer, Integer> resourceValue;
		for (Map.Entry<String, Integer> resourceEntry : resourceAmounts.entrySet()) {
			// Each key is looked up as a game resource and as a unit; when it is found as both,
			// the resource wins.
			gameResource = gameModel.gameResourceList.findByIdentifier(resourceEntry.getKey());
			unit = (Unit) gameModel.unitList.findByIdentifier(resourceEntry.getKey());
			if (gameResource != null) {
				resourceValue = Pair.create(gameResource.getIconId(context), resourceEntry.getValue());
				// Entries with the same order value replace each other in the TreeMap, so only the
				// last one is listed.
				resourceCostDescriptions.put(gameResource.order, resourceValue);
			} else if (unit != null) {
				resourceValue = Pair.create(unit.getIconId(context), resourceEntry.getValue());
				resourceCostDescriptions.put(unit.order, resourceValue);
			}
		}
		// When no key matched anything, null is returned instead of an empty list, so callers must
		// check for null.
		if (!resourceCostDescriptions.isEmpty()) {
			resources = new ArrayList<ResourceAmount>();
			for (Pair<Integer, Integer> pair : resourceCostDescriptions.values()) {
				resources.add(new ResourceAmount(pair.first, pair.second));
			}
		}
		return resources;
	}

	public int getDelay() {
		return this.delay;
	}

}
