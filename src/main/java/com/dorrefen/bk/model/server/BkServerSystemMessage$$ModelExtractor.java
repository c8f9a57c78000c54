/*
 * Copies five message fields from a plist dictionary onto an existing BkServerSystemMessage,
 * leaving the object untouched when the input is not a dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerSystemMessage$$ModelExtractor<T extends BkServerSystemMessage> implements IModelExtractor<T> {
  @Override public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary plistDict = (NSDictionary) nsObject;
      object.id = extractor.getString(plistDict, "id", object.id);
      object.title = extractor.getString(plistDict, "title", object.title);
      object.content = extractor.getString(plistDict, "content", object.content);
      // Unlike the three strings, the dates are read with the extraction context passed alongside
      // the key and the current value.
      object.lastReadDate = extractor.getDeviceDate(plistDict, "lastReadDate", object.lastReadDate, context);
      object.lastEntryDate = extractor.getDeviceDate(plistDict, "lastEntryDate", object.lastEntryDate, context);
    }
  }
}
