/*
 * Copies a diplomacy record's relationship, target alliance and id from a plist dictionary into a
 * BkServerDiplomacy; any other plist type leaves the model unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Implements IModelExtractor directly with no super call, because BkServerDiplomacy extends no
 * class with fields of its own.
 */
public class BkServerDiplomacy$$ModelExtractor<T extends BkServerDiplomacy> implements IModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      model.relationship = extractor.getInt(dict, "relationship", model.relationship);
      model.targetAlliance = extractor.getInt(dict, "targetAlliance", model.targetAlliance);
      model.id = extractor.getString(dict, "id", model.id);
    }
  }
}
