/*
 * Fills a BkServerForumThread from a dictionary: string id and topic, two flags, the last message
 * date and an array of message strings.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerForumThread$$ModelExtractor<T extends BkServerForumThread> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // Anything other than an NSDictionary leaves the thread untouched.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      instance.id = extractor.getString(dictionary, "id", instance.id);
      instance.closed = extractor.getBoolean(dictionary, "closed", instance.closed);
      // Unlike the plain getters, date reading also takes the extraction context, which is passed
      // through unchanged.
      instance.lastMessageDate = extractor.getDeviceDate(dictionary, "lastMessageDate", instance.lastMessageDate, context);
      instance.topic = extractor.getString(dictionary, "topic", instance.topic);
      instance.isFavorite = extractor.getBoolean(dictionary, "isFavorite", instance.isFavorite);
      instance.forumMessageArray = extractor.getStringArray(dictionary, "forumMessageArray", instance.forumMessageArray);
    }
  }
}
