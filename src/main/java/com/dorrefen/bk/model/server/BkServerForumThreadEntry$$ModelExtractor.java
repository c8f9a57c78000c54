/*
 * Reads the id, content, author and creation date of one forum entry from a dictionary into an
 * existing instance.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerForumThreadEntry$$ModelExtractor<T extends BkServerForumThreadEntry> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // Non-dictionary input leaves the entry unchanged.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      // draftContent has no key here, so re-extracting an entry never clears a local draft.
      instance.id = extractor.getString(dictionary, "id", instance.id);
      instance.content = extractor.getString(dictionary, "content", instance.content);
      instance.author = extractor.getInt(dictionary, "author", instance.author);
      instance.creationDate = extractor.getDeviceDate(dictionary, "creationDate", instance.creationDate, context);
    }
  }
}
