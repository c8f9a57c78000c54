/*
 * Populates a BkServerTrackableEvent from a plist dictionary. Scalar, date and map fields are read
 * through the INSExtractor with each field's current value as fallback. The conditions array and
 * the clientInfo dictionary are handed to their own generated extractors. The plist keys
 * requiresAllConditions and success land in fields named doesRequireAllConditions and isSuccess.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTrackableEvent$$ModelExtractor<T extends BkServerTrackableEvent> implements IModelExtractor<T> {
  @Override public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary plistDict = (NSDictionary) nsObject;
      object.eventName = extractor.getString(plistDict, "eventName", object.eventName);
      object.doesRequireAllConditions = extractor.getBoolean(plistDict, "requiresAllConditions", object.doesRequireAllConditions);
      object.deadline = extractor.getDeviceDate(plistDict, "deadline", object.deadline, context);
      object.timeLimitSeconds = extractor.getIntObject(plistDict, "timeLimitSeconds", object.timeLimitSeconds);
      NSObject array = plistDict.get("conditions");
      if (array != null) {
        // The cast assumes the value is an NSArray; any other plist type throws
        // ClassCastException.
        NSArray realArray = (NSArray) array;
        NSObject[] elements = realArray.getArray();
        // One condition extractor instance is reused for every element.
        BkServerTrackableEventCondition$$ModelExtractor elementExtractor = new BkServerTrackableEventCondition$$ModelExtractor<>();
        // Sized by count() and filled in order from getArray(), this replaces any earlier
        // conditions; an empty plist array gives a zero-length array, not null.
        object.conditions = new BkServerTrackableEventCondition[realArray.count()];
        for (int i = 0; i < elements.length; i++) {
          // Each element needs a fresh object first, because the extractor writes into an existing
          // instance.
          object.conditions[i] = new BkServerTrackableEventCondition();
          elementExtractor.extract(object.conditions[i], elements[i], extractor, context);
        }
      }
      object.rewards = extractor.getMapOfStringIntFrom(plistDict, "rewards", object.rewards);
      object.rewardsOnFailure = extractor.getMapOfStringIntFrom(plistDict, "rewardsOnFailure", object.rewardsOnFailure);
      // The fallback passed here starts as -1 from the field initializer.
      object.completionLimit = extractor.getInt(plistDict, "completionLimit", object.completionLimit);
      object.canSkip = extractor.getBoolean(plistDict, "canSkip", object.canSkip);
      NSObject clientInfoDict = plistDict.get("clientInfo");
      if (clientInfoDict != null) {
        // clientInfo is replaced by a new object only when the key is present.
        object.clientInfo = new BkServerTrackableEventClientInfo();
        (new BkServerTrackableEventClientInfo$$ModelExtractor<>()).extract(object.clientInfo,
                                                                           clientInfoDict,
                                                                           extractor,
                                                                           context);
      }
      object.id = extractor.getString(plistDict, "id", object.id);
      object.playerDeadline = extractor.getDeviceDate(plistDict, "playerDeadline", object.playerDeadline, context);
      object.remainingConditions = extractor.getMapOfStringIntFrom(plistDict, "remainingConditions", object.remainingConditions);
      object.completedAt = extractor.getDeviceDate(plistDict, "completedAt", object.completedAt, context);
      object.isSuccess = extractor.getBoolean(plistDict, "success", object.isSuccess);
      object.completionCount = extractor.getInt(plistDict, "completionCount", object.completionCount);
    }
  }
}
