/*
 * Reads a building upgrade order from a plist. The BkServerOrder extractor fills the shared order
 * fields, and then buildingTargetID is read from the same dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * The type parameter lets subclasses of BkServerBuildingUpgrade reuse this extractor.
 */
public class BkServerBuildingUpgrade$$ModelExtractor<T extends BkServerBuildingUpgrade> extends BkServerOrder$$ModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    super.extract(model, plist, extractor, context);
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      model.buildingTargetID = extractor.getInt(dict, "buildingTargetID", model.buildingTargetID);
    }
  }
}
