/*
 * Trackable event model filled by its generated extractor; once extraction finishes, a missing
 * eventName is defaulted to the event's id.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import java.util.Map;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;

public class BkServerTrackableEvent implements IOnExtractionFinishListener {
  @Extract public BkDeviceDate deadline;
  @Extract public Integer timeLimitSeconds;
  @Extract(name = "requiresAllConditions") public boolean doesRequireAllConditions;
  @Extract public BkServerTrackableEventCondition[] conditions;
  @Extract public Map<String, Integer> rewards;
  @Extract public Map<String, Integer> rewardsOnFailure;
  @Extract public String eventName;
  /**
   * Initialised to -1, the value the extractor passes as the completionLimit fallback.
   */
  @Extract public int completionLimit = -1;
  @Extract public boolean canSkip;
  @Extract public BkServerTrackableEventClientInfo clientInfo;
  @Extract public String id;
  @Extract public BkDeviceDate playerDeadline;
  @Extract public Map<String, Integer> remainingConditions;
  @Extract public BkDeviceDate completedAt;
  @Extract(name = "success") public boolean isSuccess;
  @Extract public int completionCount = 0;

  @Override public void onFinishedExtracting() {
    // Only a null eventName passes both tests, so a name already equal to id is left as is.
    // Example: id "e1" with no eventName becomes eventName "e1".
    if (hasMatchingEventName() && eventName == null) {
      this.eventName = this.id;
    }
  }

  public boolean hasMatchingEventName() {
    // True when there is no name or it equals id; a non-null name with a null id gives false.
    return eventName == null || eventName.equals(this.id);
  }
}
