package app.events3;

import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.BkServerTrackingEventHistory;
import com.dorrefen.common.model.BkDeviceDate;

public final class HistoryTrackedEvent extends GiftEvent {

	private BkDeviceDate historyDeadline;
	private BkDeviceDate historyCompletedAt;

	public final BkDeviceDate getHistoryCompletedAt() {
		return historyCompletedAt;
	}

	@Override
	public void update(BkServerTrackableEvent trackableEvent) {
		super.update(trackableEvent);

		// Plain events get only the gift-event update, and the history dates apply only to history
		// records.
		if (!(trackableEvent instanceof BkServerTrackingEventHistory)) {
			return;
		}

		BkServerTrackingEventHistory trackingEvent = (BkServerTrackingEventHistory)trackableEvent;

		// History dates keep their previous values when the record lacks them.
		if (trackingEvent.getCompletionDate() != null) {
			this.historyDeadline = trackingEvent.getCompletionDate();
		}
		if (trackingEvent.getAcknowledgeDate() != null) {
			this.historyCompletedAt = trackingEvent.getAcknowledgeDate();
		}
		BkServerTrackableEventClientInfo clientInfo = getClientInfo();
		if (clientInfo != null) {
			// History entries show no buttons. This changes the stored client-info object itself,
			// so every holder of it sees the empty list.
			clientInfo.buttonList = new BkServerTrackableEventClientInfo.ButtonHolder[0];
		}

	}
}
