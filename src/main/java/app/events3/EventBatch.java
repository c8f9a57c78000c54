package app.events3;

import android.util.Pair;

import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import game.text.StringUtils;

class EventBatch {

	/**
	 * Keyed by id for a GiftEvent and by event name otherwise. containsEvent and getClientInfo
	 * look up with the same key.
	 */
	private final Map clientInfos = new HashMap();

	/**
	 * Each list stays null until its first add. A null list leaves that action out of the request
	 * and out of toString.
	 */
	private List startedIds;
	private List skippedIds;
	private List acknowledgedIds;
	private List abandonedIds;

	private void recordClientInfo(ServerEvent event) {
		if (event instanceof GiftEvent) {
			clientInfos.put(((GiftEvent)event).getId(), event.getClientInfo());
		} else {
			clientInfos.put(event.getEventName(), event.getClientInfo());
		}
	}

	void addAcknowledged(GiftEvent event) {
		if (acknowledgedIds == null) {
			acknowledgedIds = new ArrayList();
		}
		recordClientInfo(event);
		acknowledgedIds.add(event.getId());
	}

	/**
	 * Null when no event was abandoned.
	 */
	Pair getAbandonEntry() {
		return createEntry("abandon", abandonedIds);
	}

	Pair getAcknowledgeEntry() {
		return createEntry("acknowledge", acknowledgedIds);
	}

	Pair getSkipEntry() {
		return createEntry("skip", skippedIds);
	}

	Pair getStartEntry() {
		return createEntry("start", startedIds);
	}

	boolean containsEvent(ServerEvent event) {
		String key = event instanceof GiftEvent ? ((GiftEvent)event).getId() : event.getEventName();

		return clientInfos.containsKey(key);
	}

	void addStarted(ServerEvent event) {
		if (startedIds == null) {
			startedIds = new ArrayList();
		}
		recordClientInfo(event);
		// Started events are listed by name, while acknowledged ones are listed by id.
		startedIds.add(event.getEventName());
	}

	@Override
	public String toString() {
		// Entries appear in start, abandon, skip, acknowledge order, separated by "; ", and the
		// text always ends with ";};" and a newline.
		String output = "{";
		boolean elementAdded = false;

		if (startedIds != null) {
			Pair entry = getStartEntry();
			if (entry != null) {
				output = output + formatEntry(entry);
				elementAdded = true;
			}
		}

		if (abandonedIds != null) {
			if (elementAdded) {
				output += "; ";
			}
			Pair entry = getAbandonEntry();
			if (entry != null) {
				output = output + formatEntry(entry);
				elementAdded = true;
			}
		}

		if (skippedIds != null) {
			if (elementAdded) {
				output += "; ";
			}
			Pair entry = getSkipEntry();
			if (entry != null) {
				output = output + formatEntry(entry);
			}
			elementAdded = true;
		}

		if (acknowledgedIds != null) {
			if (elementAdded) {
				output += "; ";
			}
			Pair entry = getAcknowledgeEntry();
			if (entry != null) {
				output = output + formatEntry(entry);
			}
		}

		return output + ";};\n";
	}

	private Pair createEntry(String key, List values) {
		return values != null ? Pair.create(key, joinList(values)) : null;
	}

	private String formatEntry(Pair entry) {
		return entry.first + " = " + entry.second;
	}

	private String joinList(List values) {
		return StringUtils.collectionToString(values);
	}

	public List getAcknowledgedIds() {
		return acknowledgedIds;
	}

	BkServerTrackableEventClientInfo getClientInfo(String eventName) {
		return (BkServerTrackableEventClientInfo)clientInfos.get(eventName);
	}

	public boolean isEmpty() {
		return acknowledgedIds == null && skippedIds == null && abandonedIds == null && startedIds == null;
	}

}
