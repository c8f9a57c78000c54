/*
 * Reads a castle bookmarks response. The RequestResponse fields come first, and then the nested
 * "Data" value, if present, is extracted into a new BkServerData.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerCastlesBookmarks$$ModelExtractor<T extends BkServerCastlesBookmarks> extends RequestResponse$$ModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    super.extract(model, plist, extractor, context);
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      NSObject value;
      // field data
      value = dict.get("Data");
      // When "Data" is absent, model.data keeps its previous value, which is null for a fresh
      // instance; rebuildBookmarks accepts null data.
      if (value != null) {
        model.data = new BkServerData();
        // The nested extractor gets the same extractor and context as this call.
        new BkServerData$$ModelExtractor<>().extract(model.data, value, extractor, context);
      }
    }
  }
}
