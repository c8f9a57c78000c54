/*
 * Copies the five fields of an alliance sharing relation from a plist dictionary into the model:
 * the source and destination alliance ids, the accepted flag, the type and the id string. Any
 * plist that is not a dictionary changes nothing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Implements IModelExtractor directly with no super call, because BkServerAllianceSharing extends
 * no class with fields of its own to read.
 */
public class BkServerAllianceSharing$$ModelExtractor<T extends BkServerAllianceSharing> implements IModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      model.sourceAlliance = extractor.getInt(dict, "sourceAlliance", model.sourceAlliance);
      model.destinationAlliance = extractor.getInt(dict, "destinationAlliance", model.destinationAlliance);
      model.accepted = extractor.getBoolean(dict, "accepted", model.accepted);
      model.type = extractor.getInt(dict, "type", model.type);
      model.id = extractor.getString(dict, "id", model.id);
    }
  }
}
