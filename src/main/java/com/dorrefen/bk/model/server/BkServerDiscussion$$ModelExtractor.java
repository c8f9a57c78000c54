/*
 * Fills a BkServerDiscussion from a plist dictionary. It reads the title, the id and the entry ids
 * as strings, and the player, listener and member change ids as int arrays. It also reads two
 * dates converted through the extraction context, a nullable favorite flag and a push subscription
 * flag.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerDiscussion$$ModelExtractor<T extends BkServerDiscussion> implements IModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      model.title = extractor.getString(dict, "title", model.title);
      // Both dates are read through getDeviceDate with the context, and these are the only reads
      // in this method that pass it.
      model.lastReadDate = extractor.getDeviceDate(dict, "lastReadDate", model.lastReadDate, context);
      model.id = extractor.getString(dict, "id", model.id);
      model.lastEntryDate = extractor.getDeviceDate(dict, "lastEntryDate", model.lastEntryDate, context);
      model.playerArray = extractor.getIntArray(dict, "playerArray", model.playerArray);
      model.discussionListenerArray = extractor.getIntArray(dict, "discussionListenerArray", model.discussionListenerArray);
      model.discussionEntryArray = extractor.getStringArray(dict, "discussionEntryArray", model.discussionEntryArray);
      model.discussionMemberChangeArray = extractor.getIntArray(dict, "discussionMemberChangeArray", model.discussionMemberChangeArray);
      // Read as a Boolean object rather than a primitive, so isFavorite can stay null, and
      // mergeFrom checks for that null.
      model.isFavorite = extractor.getBooleanObject(dict, "isFavorite", model.isFavorite);
      model.subscribedForPush = extractor.getBoolean(dict, "subscribedForPush", model.subscribedForPush);
    }
  }
}
