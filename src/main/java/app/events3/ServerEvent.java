package app.events3;

import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.errors.CompareUtils;
import app.model.collections.GameModel;
import app.resources4.EventTarget;
import app.rewards.AllianceShopUpgradeInteractor;
import app.rewards.EventProgress;
import app.rewards.RewardContainerItem;

public class ServerEvent {

	// Keeps resource, unit and hero piece rewards, keyed by the part after the last dot.
	public static Map filterRewardKeys(Map rewards) {
		Map filteredMap = new HashMap();
		if (rewards != null) {
			for (Iterator iter = rewards.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry)iter.next();
				// Matching is case-insensitive, but the new key is cut from the key in its
				// original case. For example, "Unit.Archer" passes the test as "unit.archer" and
				// is stored as "Archer".
				String currentKey = ((String)entry.getKey()).toLowerCase(Locale.US);

				// Unlike the other prefixes, "resource" needs no dot, so a key without any dot is
				// kept whole.
				if (currentKey.startsWith("resource")
					|| (currentKey.startsWith("unit."))
					|| (currentKey.startsWith("heropiece."))) {
					String newKey = ((String)entry.getKey()).substring(((String)entry.getKey()).lastIndexOf('.') + 1);
					// A key ending in a dot gives an empty name and is dropped. Keys sharing the
					// same last part overwrite each other, and the later one in iteration order
					// wins.
					if (newKey.length() > 0)
						filteredMap.put(newKey, (Integer)entry.getValue());
				}
			}
		}
		return filteredMap;
	}

	/**
	 * Returns null instead of an empty progress when no key produced an item. rewards must not be
	 * null. Items are ordered by CompareUtils::compareResourceIds.
	 */
	public static EventProgress buildRewards(Map rewards, boolean itemsCreatedLocally) {
		GameModel model = com.dorrefen.bk.model.GameSession2.getInstance().getGameState();
		EventProgress result = new EventProgress(rewards.size());
		for (Iterator iter = rewards.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			RewardContainerItem item = AllianceShopUpgradeInteractor.rewardFactory.createItem(model, (String)entry.getKey(), (Integer)entry.getValue(), itemsCreatedLocally);
			if (item != null) {
				result.addItem(item);
			}
		}
		if (!result.isEmpty()) {
			result.sort(CompareUtils::compareResourceIds);
			return result;
		}

		return null;
	}

	private String eventName;
	private BkDeviceDate deadline;
	private int completionCount;
	private int completionLimit;
	private int category;
	private int timeLimitSeconds;
	private EventProgress rewards;
	private final List conditions = new ArrayList();
	private BkServerTrackableEventClientInfo clientInfo;

	public EventProgress getRewards(EventTarget target) {
		if (rewards != null) {
			rewards.setTarget(target);

		}
		return rewards;
	}

	public BkDeviceDate getDeadline() {
		// An expired deadline is cleared on first read, so later calls return null without
		// checking again.
		if (deadline != null && !deadline.hasRemaining()) {
			deadline = null;
		}
		return deadline;
	}

	public void update(BkServerTrackableEvent trackableEvent) {
		if (trackableEvent.eventName != null) {
			eventName = trackableEvent.eventName;
			updateCategory(trackableEvent);
		}

		// The deadline is replaced on every update, even by null. The name, conditions and client
		// info keep their old values when the update lacks them.
		deadline = trackableEvent.deadline;

		BkServerTrackableEventClientInfo info = trackableEvent.clientInfo;
		if (info != null) {
			// A nonzero client-info limit wins, then the event's own limit, else 0. For example,
			// client 0 and event 300 gives 300. Rewards are rebuilt only when client info is
			// present.
			Integer timeLimit = 0;
			if (info.timeLimitInSeconds != null && info.timeLimitInSeconds != 0) {
				timeLimit = info.timeLimitInSeconds;
			} else if (trackableEvent.timeLimitSeconds != null) {
				timeLimit = trackableEvent.timeLimitSeconds;
			}
			timeLimitSeconds = timeLimit;

			Map rewards = info.rewards != null ? info.rewards : trackableEvent.rewards;
			this.rewards = buildRewards(filterRewardKeys(rewards), false);
		}

		// The count is never negative and the limit is at least 1, so the limit is never zero.
		completionCount = Math.max(trackableEvent.completionCount, 0);
		completionLimit = Math.max(trackableEvent.completionLimit, 1);

		if (trackableEvent.conditions != null) {
			conditions.clear();
			Collections.addAll(conditions, trackableEvent.conditions);
		}

		if (info != null) {
			clientInfo = info;
		}

	}

	/**
	 * The first match wins. The activity-point flag outranks the daily-reward prefix, which
	 * outranks the fixed prefixes. Any other name is 4. Requires a non-null eventName.
	 */
	protected void updateCategory(BkServerTrackableEvent trackableEvent) {
		String name = trackableEvent.eventName.toLowerCase(Locale.US);
		DefaultValues defaults = com.dorrefen.bk.model.GameSession2.getInstance().getDefaultValues();

		if (trackableEvent.clientInfo != null && trackableEvent.clientInfo.isActivityPointReward) {
			category = 5;
		} else if (defaults.featureDailyReward && name.startsWith(defaults.dailyRewardDropEventBaseName.toLowerCase(Locale.US))) {
			category = 6;
		} else if (name.startsWith("world.")) {
			category = 0;
		} else if (name.startsWith("task.")) {
			category = 1;
		} else if (name.startsWith("info.")) {
			category = 2;
		} else if (name.startsWith("tutorial.")) {
			category = 3;
		} else {
			category = 4;
		}
	}

	public BkServerTrackableEventClientInfo getClientInfo() {
		return clientInfo;
	}

	public int getCompletionLimit() {
		return completionLimit;
	}

	public List getConditions() {
		return conditions;
	}

	public String getId() {
		return String.valueOf(-1);
	}

	public String getEventName() {
		return eventName;
	}

	public int getTimeLimitSeconds() {
		return timeLimitSeconds;
	}

	public int getCategory() {
		return category;
	}
}
