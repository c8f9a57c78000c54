/*
 * Fills a BkServerDiscussionMemberChange from a property-list dictionary. Each annotated field is
 * read under the key that matches its name, using the shared INSExtractor.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerDiscussionMemberChange$$ModelExtractor<T extends BkServerDiscussionMemberChange> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // Any object that is not an NSDictionary, including null, leaves the instance exactly as it
    // was.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      // Each getter receives the field's current value as its fallback argument, so defaults set
      // in the model class reach the extractor.
      instance.id = extractor.getInt(dictionary, "id", instance.id);
      instance.date = extractor.getDeviceDate(dictionary, "date", instance.date, context);
      instance.actionType = extractor.getInt(dictionary, "actionType", instance.actionType);
      instance.performingPlayer = extractor.getInt(dictionary, "performingPlayer", instance.performingPlayer);
      instance.targetPlayerArray = extractor.getIntArray(dictionary, "targetPlayerArray", instance.targetPlayerArray);
    }
  }
}
