/*
 * Copies a discussion entry's id, creation date, player, content and discussion string from a
 * plist dictionary into a BkServerDiscussionEntry.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerDiscussionEntry$$ModelExtractor<T extends BkServerDiscussionEntry> implements IModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      model.id = extractor.getString(dict, "id", model.id);
      // The creation date is converted with the given extraction context.
      model.creationDate = extractor.getDeviceDate(dict, "creationDate", model.creationDate, context);
      // Read as an Integer object, which matches the boxed field and its -1 default.
      model.player = extractor.getIntObject(dict, "player", model.player);
      model.content = extractor.getString(dict, "content", model.content);
      model.discussion = extractor.getString(dict, "discussion", model.discussion);
    }
  }
}
