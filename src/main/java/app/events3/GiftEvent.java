package app.events3;

import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.Map;

public class GiftEvent extends ServerEvent {

	private String id;
	private Map remainingConditions;
	private BkDeviceDate playerDeadline;
	private BkDeviceDate completedAt;
	private int completionCount2;
	private boolean success;

	@Override
	public void update(BkServerTrackableEvent trackableEvent) {
		// Base fields are set first. The id and remaining conditions keep old values when missing,
		// while the deadline, completion date and success are always overwritten.
		super.update(trackableEvent);
		if (trackableEvent.id != null) {
			id = trackableEvent.id;
		}
		playerDeadline = trackableEvent.playerDeadline;
		completedAt = trackableEvent.completedAt;
		success = trackableEvent.isSuccess;
		if (trackableEvent.remainingConditions != null) {
			remainingConditions = trackableEvent.remainingConditions;
		}
		// Stored unclamped, so unlike the base count it can be negative.
		completionCount2 = trackableEvent.completionCount;
	}

	public BkDeviceDate getPlayerDeadline() {
		if (playerDeadline != null && !playerDeadline.hasRemaining()) {
			playerDeadline = null;
		}
		return playerDeadline;
	}

	@Override
	public String getId() {
		return id;
	}

	public BkDeviceDate getCompletedAt() {
		return completedAt;
	}

	public int getCompletionCount() {
		return completionCount2;
	}

	public Map getRemainingConditions() {
		return remainingConditions;
	}

	public boolean isCompleted() {
		return completedAt != null;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Returns -1 when the id is null or not a number.
	 */
	public int getNumericId() {
		try {
			return Integer.parseInt(id);
		} catch (Exception e) {
			return -1;
		}
	}
}
