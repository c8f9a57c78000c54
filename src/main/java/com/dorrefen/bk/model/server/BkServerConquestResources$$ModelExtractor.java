/*
 * Fills BkServerConquestResources from a plist dictionary by reading the whole dictionary as a map
 * from string keys to string-to-integer maps.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerConquestResources$$ModelExtractor<T extends BkServerConquestResources> implements IModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      // No key is looked up here; the whole dictionary is read, and the field is replaced by the
      // result rather than merged with it.
      model.conquestResources = extractor.getMapOfStringMapStringInteger(dict);
    }
  }
}
