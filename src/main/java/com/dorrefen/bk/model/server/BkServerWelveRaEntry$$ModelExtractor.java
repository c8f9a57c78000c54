/*
 * Reads an entry's battle date, identifier and integer state from a plist dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWelveRaEntry$$ModelExtractor<T extends BkServerWelveRaEntry> implements IModelExtractor<T> {
  @Override public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary plistDict = (NSDictionary) nsObject;
      // No extraction context is passed for this date, in line with the field's
      // shouldApplyTimeDelta = false.
      object.battleDate = extractor.getDeviceDate(plistDict, "battleDate", object.battleDate);
      object.identifier = extractor.getString(plistDict, "identifier", object.identifier);
      object.state = extractor.getInt(plistDict, "state", object.state);
    }
  }
}
